package com.valvalio.tcm.entity.meta;

/**
 * A banner of the patient app's home page. The doctor app only names the class in
 * ClientPersistenceItem.StaticItem.HOME_BANNER (a user-side static table) and reads no fields.
 */
public class TcmUserHomeBanner {
}
