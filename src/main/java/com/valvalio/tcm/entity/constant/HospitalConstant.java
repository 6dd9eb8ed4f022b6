package com.valvalio.tcm.entity.constant;

/**
 * 通用表常量类
 */
public class HospitalConstant {
    /** 审核状态 审核中 */
    public static final String STATUS_TO_AUDIT = "0";
    /** 审核状态 审核通过 */
    public static final String STATUS_PASSED = "1";
    /** 审核状态 无效 */
    public static final String STATUS_INVALID = "2";
    /** 审核状态 未通过 */
    public static final String STATUS_UNPASSED = "3";
    
    /** 创建者 hospital_id/staff_id */
    public static final String CREATOR_HOSPITAL = "hospital";
    /** 创建者 staff_id/staff_id */
    public static final String CREATOR_ADMIN = "admin";
    /** 创建者 doctor_id/staff_id */
    public static final String CREATOR_DOCTOR = "doctor";
    
    /**菜单类型 常规菜单*/
    public static final String MENU_TYPE_COMMON = "0"; 
    /**菜单类型 管理员菜单*/
    public static final String MENU_TYPE_ADMIN = "1";
    /**菜单类型 未通过审核菜单*/
    public static final String MENU_TYPE_UNPASS="3";
    /** 菜单名 - 患者答疑 */
    public static final String MENU_NAME_ANSWER = "患者答疑";
    
    /** 证书编码：账号相关证件 */
    public static final String CODE_ACCOUNT = "hos_img_account";
    /** 证书编码：资格证书 */
    public static final String CODE_QUALIFICATION = "hos_img_qualification";
    /** 证书编码：头像 */
    public static final String CODE_ICON = "hos_img_icon";
    /** 证书编码：荣誉证书 */
    public static final String CODE_HONOR = "hos_img_honor";
    /** 证书编码： 其他 */
    public static final String CODE_OTHER = "hos_img_other";
    
    /** 证书描述：账号相关证件 */
    public static final String CODE_ACCOUNT_DESC = "账号相关证件";
    /** 证书描述：资格证书 */
    public static final String CODE_QUALIFICATION_DESC = "资格证书";
    /** 证书描述：头像 */
    public static final String CODE_ICON_DESC = "头像";
    /** 证书描述：荣誉证书 */
    public static final String CODE_HONOR_DESC = "荣誉证书";
    /** 证书描述： 其他 */
    public static final String CODE_OTHER_DESC = "其他";
    
    /**用户自定义分组 分组类型：按医生 */
    public static final String GROUP_TYPE_DOCTOR="1";

    /**用户自定义分组 分组类型：按标签 */
    public static final String GROUP_TYPE_TAG="2";

    /**用户自定义分组 分组类型：其他 */
    public static final String GROUP_TYPE_OTHER="3";

    /**员工权限类型 管理员*/
    public static final String STAFF_TYPE_ADMIN="1";

    /**员工权限类型 普通*/
    public static final String STAFF_TYPE_COMMON="2";

    /**用户自定义分组 分组名称：按医生*/
    public static final String GROUP_NAME_DOCTOR="按医生";

    /**用户自定义分组 分组名称：按标签*/
    public static final String GROUP_NAME_TAG="按标签";

    /**是否拥有该权限 否*/
    public static final Integer STAFF_PERMISSION_NOT_HAVE=0;

    /**是否拥有该权限 是*/
    public static final Integer STAFF_PERMISSION_HAVE=1;

    /** 营业执照-事业 */
    public static final Integer TYPE_PRIVATE_NON_INSURANCE = 1;
    /** 营业执照-事业-医保 */
    public static final Integer TYPE_PRIVATE_HAVE_INSURANCE = 2;
    /** 证书（特例）-非医保 */
    public static final Integer TYPE_GOVERMENT_NON_INSURANCE =3 ;
    /** 证书（特例）-医保 */
    public static final Integer TYPE_GOVERMENT_HAVE_INSURANCE = 4;
}
