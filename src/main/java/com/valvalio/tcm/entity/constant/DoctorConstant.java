/*
 * String codes for a doctor's audit status, default consultation site and work-time flag; compare
 * them with equals(), and note that HospitalConstant gives the same status names different codes.
 */
package com.valvalio.tcm.entity.constant;

public class DoctorConstant {
    /** 审核状态：已审核 */
    public static final String STATUS_PASSED = "1";
    /** 审核状态：无效 */
    public static final String STATUS_INVALID = "2";
    /** 审核状态：待审核 */
    public static final String STATUS_TO_AUDIT = "3";
    /** 审核状态：未通过 */
    public static final String STATUS_UNPASSED = "4";
    
    /** 默认接诊地址：YES */
    public static final String IS_DEFAULT_SITE = "1";
    /** 默认接诊地址：NO */
    public static final String NOT_DEFAULT_SITE = "0";
    
    /** 出诊时间标识：已出诊 */
    public static final String IS_WORK_TIME = "1";
    /** 出诊时间标识：未出诊 */
    public static final String NOT_WORK_TIME="0";
}
