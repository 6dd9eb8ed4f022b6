/*
 * Maps lookup table names to entity classes and sorts them into doctor and user sets. Each
 * StaticItem constant carries an audience type, a table name and an entity class. The two public
 * lists are built once, when the class loads, by filtering values() on that type, and they keep
 * declaration order. getItem does the reverse lookup from a table name to its constant.
 */
package com.valvalio.tcm.entity.vo;

import com.valvalio.tcm.entity.meta.TcmConsultCatlog;
import com.valvalio.tcm.entity.meta.TcmConsultSym;
import com.valvalio.tcm.entity.meta.TcmHealthClassify;
import com.valvalio.tcm.entity.meta.TcmHealthSearchkey;
import com.valvalio.tcm.entity.meta.TcmRegDiseaseCatlog;
import com.valvalio.tcm.entity.meta.TcmRegSkilledIllness;
import com.valvalio.tcm.entity.meta.TcmStaticCode;
import com.valvalio.tcm.entity.meta.TcmStaticConflictHerbal;
import com.valvalio.tcm.entity.meta.TcmStaticHerbalList;
import com.valvalio.tcm.entity.meta.TcmStaticRegion;
import com.valvalio.tcm.entity.meta.TcmStaticRootSymptom;
import com.valvalio.tcm.entity.meta.TcmStaticSymptom;
import com.valvalio.tcm.entity.meta.TcmStaticTreatmentMethod;
import com.valvalio.tcm.entity.meta.TcmUserHomeBanner;

import java.util.ArrayList;
import java.util.List;

public class ClientPersistenceItem {
	/**
	 * With the constants as declared, this holds the five type-1 entries plus the four type-3
	 * entries, nine in all.
	 */
	public static final List<StaticItem> doctorItems = StaticItem.getDoctorItems();
	/**
	 * This holds the five type-2 entries plus the same four type-3 entries, so tables such as
	 * tcm_static_code appear in both lists.
	 */
	public static final List<StaticItem> userItems = StaticItem.getUserItems();
	
	// type: 1 = doctor only, 2 = user only, 3 = both
	public enum StaticItem{
		CONFLICT_HERBAL(1, "tcm_static_conflict_herbal", TcmStaticConflictHerbal.class),
		HERBAL_LIST(1, "tcm_static_herbal_list", TcmStaticHerbalList.class),
		SYMPTOM(1, "tcm_static_symptom", TcmStaticSymptom.class),
		ROOT_SYMPTOM(1, "tcm_static_root_symptom", TcmStaticRootSymptom.class),
		TREATMENT_METHOD(1,"tcm_static_treatment_method", TcmStaticTreatmentMethod.class),
		STATIC_CODE(3, "tcm_static_code", TcmStaticCode.class),
		REGION(2, "tcm_static_region", TcmStaticRegion.class),
		CONSULT_SYM(2,"tcm_consult_sym", TcmConsultSym.class),
		CONSULT_CATLOG(3, "tcm_consult_catlog", TcmConsultCatlog.class),
		SKILL_ILLNESS(3, "tcm_reg_skilled_illness", TcmRegSkilledIllness.class),
		DISEASE_CATLOG(3, "tcm_reg_disease_catlog", TcmRegDiseaseCatlog.class),
		HEALTH_CLASSIFY(2, "tcm_health_classify", TcmHealthClassify.class),
		HEALTH_SEARCHKEY(2, "tcm_health_searchkey", TcmHealthSearchkey.class),
		HOME_BANNER(2, "tcm_user_home_banner", TcmUserHomeBanner.class);
		
		private Integer type;
		private String name;
		private Class refClass;
		
		private StaticItem(Integer type, String name, Class refClass){
			this.type = type;
			this.name = name;
			this.refClass = refClass;
		}


		public String getName() {
			return name;
		}


		public Class getRefClass() {
			return refClass;
		}


		static List<StaticItem> getDoctorItems() {
			List<StaticItem> items = new ArrayList<StaticItem>();
			for(StaticItem e : values()){
				// Type 3 passes both this test and the one in getUserItems, which is how a shared
				// table gets into both lists.
				if(e.type == 1 || e.type == 3){
					items.add(e);
				}
			}
			return items;
		}
		
		static List<StaticItem> getUserItems() {
			List<StaticItem> items = new ArrayList<StaticItem>();
			for(StaticItem e : values()){
				if(e.type == 2 || e.type == 3){
					items.add(e);
				}
			}
			
			return items;
		}
		
		/**
		 * Scans values() in order and compares each table name case-sensitively. It returns null
		 * when nothing matches, and a null tableName throws NullPointerException because equals is
		 * called on it.
		 */
		public static StaticItem getItem(String tableName){
			for(StaticItem e : values()){
				if(tableName.equals(e.getName())){
					return e;
				}
			}
			return null;
		}
	}
}
