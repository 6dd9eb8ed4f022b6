package com.valvalio.tcm.entity.vo;

/**
 * The doctor's promoter record, from /system/popularize/getMyPopulazeInfo.md, applyPopularizer.md
 * and codeBinding.md; UserCache keeps it as JSON text in the preferences.
 */
public class PopularizeInfo {

    /** Review status of the promoter application. */
    public enum STATUS {
        /** approved; "1" is the project's code for a passed review (DoctorConstant, HospitalConstant) */
        PASS(1);

        private final int status;

        private STATUS(int status) {
            this.status = status;
        }

        /** The numeric code the server sends in "status". */
        public int getStatus() {
            // Compare it with the boxed status only after a null check: unboxing a missing status
            // throws.
            return status;
        }
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
