/*
 * String codes for booking types, booking statuses and user certificate codes, each code paired
 * with its display description. The values are Strings, so compare them with equals() rather than
 * ==.
 */
package com.valvalio.tcm.entity.constant;

/**
 * Booking status codes, as their comments describe them: 1 is unpaid, 2 is paid but not yet
 * treated, 3 is treated but not evaluated, 4 is an unused count or time package, 5 is cancelled
 * and 6 is evaluated. Certificate codes here have no hos_ prefix, unlike HospitalConstant's, so
 * img_icon and hos_img_icon are distinct keys.
 */
public class UserConstant {

    /** 预约类型：1 普通预约 */
    public static final String BOOK_TYPE_COMMON = "1";

    /** 预约类型：2 加号预约 */
    public static final String BOOK_TYPE_EXTRA = "2";

    /** 预约类型：3 包时预约 */
    public static final String BOOK_TYPE_TIME = "3";

    /** 预约类型：4 用户预约 */
    public static final String BOOK_TYPE_USER = "4";
    
    /**预约类型：5 医院预约*/
    public static final String BOOK_TYPE_HOSPITAL = "5";

    /** 预约状态：1-未支付(未就诊) */
    public static final String BOOK_STATUS_NON_PAYMENT = "1";

    /** 预约状态：2-未就诊(已支付) */
    public static final String BOOK_STATUS_NON_TREATMENT = "2";

    /** 预约状态：3-未评价(已就诊) */
    public static final String BOOK_STATUS_NON_EVALUATION = "3";
    
    /** 预约状态：4-未消费(次数未消费、时间未过期、按次) */
    public static final String BOOK_STATUS_NON_USED = "4";

    /** 预约状态：5-已取消 */
    public static final String BOOK_STATUS_CANCELED = "5";

    /** 预约状态：6-已评价 */
    public static final String BOOK_STATUS_EVALUATED = "6";
    
    /**证书编码：头像*/
    public static final String CODE_ICON="img_icon";
    
    /**证书描述：头像*/
    public static final String CODE_ICON_DESC="头像";
    
    /**证书编码：注册证书*/
    public static final String CODE_REGISTRATION_PLACE="img_registration_place";
    
    /**证书描述：注册证书*/
    public static final String CODE_REGISTRATION_PLACE_DESC="注册证书";
    
    /**证书编码：资格证书*/
    public static final String CODE_QUALIFICATION="img_qualification";
    
    /**证书描述：资格证书*/
    public static final String CODE_QUALIFICATION_DESC="资格证书";
    
    /**证书编码：其他*/
    public static final String CODE_OTHER="img_other";
    
    /**证书描述：其他*/
    public static final String CODE_OTHER_DESC="其他";
    
    /**证书编码：擅长*/
    public static final String CODE_SKILL="skill";
    
    /**证书描述：擅长*/
    public static final String CODE_SKILL_DESC="擅长";
}
