package com.valvalio.tcm.cache.message;

import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.entity.vo.Message;
import com.valvalio.tcm.hffw.android.common.MyApplication;

import java.util.Collection;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;
import net.tsz.afinal.utils.ClassUtils;

/**
 * Static helpers over MyApplication.finalDb that keep local messages and their per-contact
 * sessions in step; most queries key on UserCache.me and do nothing or return null or 0 when it is
 * null.
 */
public class LocalMessageOperater {

	/**
	 * 保存信息.
	 * 
	 * @param message
	 *            the message
	 */
	public static void saveMessage(Message message) {
		// A message is stored only while a user is cached, because the session it is filed under
		// is keyed by the current doctor's id.
		if (message != null && UserCache.me != null) {
			LocalSession session;
			String  oppositeId;

			// The opposite party is the receiver when the current user sent the message, otherwise
			// the sender, so both directions land in one session.
			if (UserCache.me.getDoctorId().equals(message.getSenderId())) {
				oppositeId=message.getReceiverId();
			} else {
				oppositeId=message.getSenderId();
			}
			session = getSession(UserCache.me.getDoctorId(), oppositeId);
			if (session == null) {
				session = new LocalSession();
				// The session must be saved before its id is read, since saveBindId fills in the
				// auto-increment sessionId that the message then references.
				inflateSessionObject(session, message);
				saveSession(session);
			} else {
				inflateSessionObject(session, message);
				updateSession(session);
			}
			// Links the message to the local session row, not to the server session id held in
			// getSessionId.
			message.setLocalSessionId(session.getSessionId());
			MyApplication.finalDb.save(message);

		}
	}
	
	
	

	/**
	 * Save message.
	 * 
	 * @param messages
	 *            the messages
	 */
	public static void saveMessages(Collection<Message> messages) {
		if(messages != null && !messages.isEmpty()) {
			// Wrapping the loop in one transaction batches the inserts; setTransactionSuccessful
			// is never reached if a save throws, so the batch rolls back.
			MyApplication.finalDb.beginTransaction();
			for(Message msg : messages) {
				saveMessage(msg);
			}
			MyApplication.finalDb.setTransactionSuccessful();
			MyApplication.finalDb.endTransaction();
		} 
	}

	/**
	 * Overwrites the session with the latest message, including createTime, so an updated
	 * session's create time ends up equal to its last message time.
	 */
	private static void inflateSessionObject(LocalSession session, Message message) {
		if (session != null && message != null && UserCache.me != null) {
			session.setCreateTime(message.getSendTime());
			session.setLastModifyTime(message.getSendTime());
			session.setLastReferSessionId(message.getSessionId());
			session.setLastMsgId(message.getId());

			session.setSelfName(UserCache.me.getName());

			// Only one of lastSendMsgId or lastReceiveMsgId changes per call; the other keeps its
			// earlier value or -1.
			if (UserCache.me.getDoctorId().equals(message.getSenderId())) {
				session.setLastSendMsgId(message.getId());
				session.setOppositeId(message.getReceiverId());
				session.setOppositeName(message.getReceiverName());
				session.setSelfId(message.getSenderId());
			} else {
				session.setLastReceiveMsgId(message.getId());
				session.setOppositeId(message.getSenderId());
				session.setOppositeName(message.getSender());
				session.setSelfId(message.getReceiverId());
			}
		}
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubling quotes keeps a value such as O'Neil inside its SQL literal as O''Neil; null
		// passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 更新信息.
	 * 
	 * @param message
	 *            the message
	 */
	public static void updateMessage(Message message) {
		if (message != null && message.getId() != null) {
			MyApplication.finalDb.update(message, "id=" + message.getId());
		}
	}

	/**
	 * 获取信息
	 * 
	 * @param messageId
	 *            the message id
	 * @return the message
	 */
	public static Message getMessage(long messageId) {
		List<Message> msgs = MyApplication.finalDb.findAllByWhere(Message.class, "id=" + messageId);
		return msgs != null && !msgs.isEmpty() ? msgs.get(0) : null;
	}

	/**
	 * 根据sessionId查出所有信息
	 * 
	 * @param sessionId
	 *            the session id
	 * @return the messages by session
	 */
	public static List<Message> getMessagesBySession(long sessionId) {
		return MyApplication.finalDb.findAllByWhere(Message.class, "localSessionId=" + sessionId, "sendTime");
	}

	/**
	 * 获取当前未读信息.
	 * 
	 * @return the my unread count
	 */
	public static int getMyUnreadCount() {
		int i = 0;
		if (UserCache.me != null) {
			// The doctor id is concatenated without escapeSql, unlike getUnreadCount(String).
			DbModel dm = MyApplication.finalDb.findDbModelBySQL("select count(1) a from "
					+ FinalDb.getTableName(Message.class) + " where " + "receiverId='"
					+ UserCache.me.getDoctorId() + "' AND readed=0");
			if (dm != null) {
				i = dm.getInt("a");
			}
		}
		return i;
	}

	/**
	 * 获取未读信息.
	 * 
	 * @param oppositeId
	 *            the opposite id
	 * @return the unread count
	 */
	public static int getUnreadCount(String oppositeId) {
		int i = 0;
		if (UserCache.me != null) {
			DbModel dm = MyApplication.finalDb.findDbModelBySQL("select count(1) a from "
					+ FinalDb.getTableName(Message.class) + " where " + "senderId='"
					+ escapeSql(oppositeId) + "' " + "AND receiverId='" + UserCache.me.getDoctorId()
					+ "' AND readed=0");
			if (dm != null) {
				i = dm.getInt("a");
			}
		}
		return i;
	}

	/**
	 * 获取未读信息.
	 * 
	 * @param localSessionId
	 *            the local session id
	 * @return the unread count
	 */
	public static int getUnreadCount(long localSessionId) {

		DbModel dm = MyApplication.finalDb.findDbModelBySQL("select count(1) a from "
				+ FinalDb.getTableName(Message.class) + " where " + "localSessionId="
				+ localSessionId + " AND readed=0");
		return dm != null ? dm.getInt("a") : 0;
	}

	/**
	 * 设置信息为已读
	 * @param localSessionId
	 *           
	 */
	public static void setMessageReaded(long localSessionId) {
		MyApplication.finalDb.executeSql("update " + FinalDb.getTableName(Message.class)
				+ " set readed=1 where localSessionId=" + localSessionId);
	}

	/**
	 * 获取所有望诊信息.
	 * 
	 * @return the my sessions
	 */
	public static List<LocalSession> getMySessions() {
		// Newest activity first; null rather than an empty list when no user is cached.
		return UserCache.me == null ? null : MyApplication.finalDb.findAllByWhere(
				LocalSession.class, "selfId='" + UserCache.me.getDoctorId() + "'",
				"lastModifyTime DESC");
	}

	/**
	 * Gets the patient sessions.
	 * 
	 * @param size
	 *            the size
	 * @param index
	 *            the index
	 * @return the patient sessions
	 */
	public static List<DbModel> getPatientSessions(int size, int index) {
		if (UserCache.me == null) {
			return null;
		} else {
			// 找到根据localSessionId和sendTime找到最后一条信息
			String findLastTimeSQL = "(select * from "
					+ ClassUtils.getTableName(Message.class) + " tab  where not exists(select 1 from "
					+ ClassUtils.getTableName(Message.class) + " tb where localSessionId=tab.localSessionId and sendTime>tab.sendTime))";
			// Page index is 1-based: size 20, index 3 gives offset 40; index 0 gives a negative
			// offset.
			String findSQl = "select a.sessionId,a.*,b.* from " + ClassUtils.getTableName(LocalSession.class) + " a,"
					+ findLastTimeSQL + " b where a.sessionId=b.localSessionId and a.selfId"
					+ "='" + UserCache.me.getDoctorId() + "' order by a.lastModifyTime desc limit " + size + " offset "
					+ (index - 1) * size;
			System.out.println(findSQl);
			return MyApplication.finalDb.findDbModelListBySQL(findSQl);
		}
	}

	
	
	/**
	 * 获取未读信息数量
	 * 
	 * @return the unread count
	 */
	public static int getUnReadMsgCount(long l) {
		// Unlike the other counters this one does not check UserCache.me and throws if it is null.
		String strSQL = "select count(id) as unReadCount from  "
				+ ClassUtils.getTableName(Message.class) + " where receiverId='"
				+ UserCache.me.getDoctorId() + "' and readed=0 and localSessionId="
				+ l;
		DbModel dbMouble = MyApplication.finalDb.findDbModelBySQL(strSQL);
		return dbMouble != null ? dbMouble.getInt("unReadCount") : 0;
	}

	/**
	 * 获取望诊.
	 * 
	 * @param selfId
	 *            the self id
	 * @param oppositeId
	 *            the opposite id
	 * @return the session
	 */
	public static LocalSession getSession(String selfId, String oppositeId) {
		// Both ids are escaped because they are quoted into the WHERE text; if several rows match,
		// the first is returned.
		List<LocalSession> sessions = MyApplication.finalDb.findAllByWhere(
				LocalSession.class, "selfId='" + escapeSql(selfId) + "' AND oppositeId=" + "'"
						+ escapeSql(oppositeId) + "'");
		return sessions != null && !sessions.isEmpty() ? sessions.get(0) : null;
	}

	/**
	 * 获取望诊.
	 * 
	 * @param localSessionId
	 *            the local session id
	 * @return the session
	 */
	public static LocalSession getSession(long localSessionId) {
		List<LocalSession> sessions = MyApplication.finalDb.findAllByWhere(
				LocalSession.class, "sessionId=" + localSessionId);
		return sessions != null && !sessions.isEmpty() ? sessions.get(0) : null;
	}

	/**
	 * 保存望诊.
	 * 
	 * @param session
	 *            the session
	 */
	public static void saveSession(LocalSession session) {
		if (session != null) {
			// saveBindId writes the generated key back into sessionId, which saveMessage relies
			// on.
			MyApplication.finalDb.saveBindId(session);
		}
	}

	/**
	 * 更新望诊.
	 * 
	 * @param session
	 *            the session
	 */
	public static void updateSession(LocalSession session) {
		if (session != null) {
			MyApplication.finalDb.update(session);
		}
	}
}
