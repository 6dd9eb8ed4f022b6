/*
 * Holds one parsed server reply of the form success/msg/total/data and converts its data part on
 * demand. The string constructor parses the body with fastjson and reads the three header fields.
 * The no-argument constructor builds local failures and leaves the source object null, so every
 * data getter returns null. Each getter parses the data field once and caches the result. For that
 * parse it swaps in the format from setDateFormat as fastjson's global default date format.
 * setDateFormat must therefore be called before the first getter for it to take effect.
 */
package com.valvalio.tcm.hffw.android.common.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class ResponseObject {

    public static final String FIELD_STATUS = "success";
    public static final String FIELD_MESSAGE = "msg";
    public static final String FIELD_DATA = "data";
    public static final String FIELD_TOTAL = "total";

    private boolean success;
    private String message;
    private int total;
    private String sourceJsonString;
    private JSONObject sourceJsonObject;
    private JSONObject jsonObjectData;
    private JSONArray jsonArrayData;
    private String dateFormat;

    /**
     * Cache shared by getData(TypeReference) and getData(Class): whichever runs first fixes the
     * object both return afterwards, whatever type is asked for later.
     */
    private Object objectData;
    private List<?> arrayData;

    public ResponseObject() {

    }

    public ResponseObject(String response) {
        sourceJsonString = response;
        sourceJsonObject = JSON.parseObject(response);
        // getBooleanValue gives false when the success field is absent, so a reply without it
        // reads as a failure.
        success = sourceJsonObject.getBooleanValue(FIELD_STATUS);
        message = sourceJsonObject.getString(FIELD_MESSAGE);
        // A total that cannot be read as an int is ignored, and total stays 0.
        try {
            total = sourceJsonObject.getIntValue(FIELD_TOTAL);
        } catch (Exception e) {
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getSourceJsonString() {
        return sourceJsonString;
    }


    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getDateFormat() {
        return dateFormat;
    }


    public JSONObject getData() {
        if (sourceJsonObject == null) {
            return null;
        }
        if (jsonObjectData == null) {
            // JSON.DEFFAULT_DATE_FORMAT is static and affects every fastjson call in the process,
            // so the previous value is saved here and restored right after the parse.
            String defaultFormat = JSON.DEFFAULT_DATE_FORMAT;
            if (dateFormat != null) {
                JSON.DEFFAULT_DATE_FORMAT = dateFormat;
            }
            jsonObjectData = sourceJsonObject.getJSONObject(FIELD_DATA);
            JSON.DEFFAULT_DATE_FORMAT = defaultFormat;
        }
        return jsonObjectData;
    }


    @SuppressWarnings("unchecked")
    public <T> T getData(TypeReference<T> type) {
        if (sourceJsonObject == null) {
            return null;
        }
        if (objectData == null) {
            String defaultFormat = JSON.DEFFAULT_DATE_FORMAT;
            if (dateFormat != null) {
                JSON.DEFFAULT_DATE_FORMAT = dateFormat;
            }
            // The data field is read back as a string and parsed again into the requested type,
            // rather than converted from the cached JSONObject.
            objectData = JSON.parseObject(sourceJsonObject.getString(FIELD_DATA), type);
            JSON.DEFFAULT_DATE_FORMAT = defaultFormat;
        }
        return (T) objectData;
    }


    @SuppressWarnings("unchecked")
    public <T> T getData(Class<T> clazz) {
        if (sourceJsonObject == null) {
            return null;
        }
        if (objectData == null) {
            String defaultFormat = JSON.DEFFAULT_DATE_FORMAT;
            if (dateFormat != null) {
                JSON.DEFFAULT_DATE_FORMAT = dateFormat;
            }
            objectData = JSON.parseObject(sourceJsonObject.getString(FIELD_DATA), clazz);
            JSON.DEFFAULT_DATE_FORMAT = defaultFormat;
        }
        return (T) objectData;
    }


    public JSONArray getArrayData() {
        if (sourceJsonObject == null) {
            return null;
        }
        if (jsonArrayData == null) {
            String defaultFormat = JSON.DEFFAULT_DATE_FORMAT;
            if (dateFormat != null) {
                JSON.DEFFAULT_DATE_FORMAT = dateFormat;
            }
            jsonArrayData = sourceJsonObject.getJSONArray(FIELD_DATA);
            JSON.DEFFAULT_DATE_FORMAT = defaultFormat;
        }
        return jsonArrayData;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getArrayData(Class<T> clazz) {
        if (sourceJsonObject == null) {
            return null;
        }
        if (arrayData == null) {
            String defaultFormat = JSON.DEFFAULT_DATE_FORMAT;
            if (dateFormat != null) {
                JSON.DEFFAULT_DATE_FORMAT = dateFormat;
            }
            arrayData = JSON.parseArray(sourceJsonObject.getString(FIELD_DATA), clazz);
            JSON.DEFFAULT_DATE_FORMAT = defaultFormat;
        }
        return (List<T>) arrayData;
    }
}
