package com.wellevex.bokexia.blelock.bluetooth;

/**
 * Holds one lock's MAC, password, name, id, connection status and battery state.
 */
public class LockInfo {
	/**
	 * Values for m_status; it starts at 0 (ORIGIN_STATUS) because ints default to zero.
	 */
	public static final int ORIGIN_STATUS = 0;
	public static final int SCANNING = 1;
	public static final int CONNECTING = 2;
	public static final int CONNECTED = 3;
	public static final int DISCONNECTED = 4;
	/**
	 * -1 means no battery state has been set yet.
	 */
	private int battStat = -1;

	
	private String m_strLockMac;					// 设备mac
	private String m_strLockPwd;					// 设备密码
	private String m_lockName;						// 设备名称
	private int m_lockId;							// 锁ID
	private int m_status;							// 锁状态
	
	/**
	 * Null until setInstructionPrefix is called; the constructor does not set it.
	 */
	private String m_instructionPrefix;				// 操作指令前缀
	
	/**
	 * 
	 * @param m_strLockMac	MAC地址
	 * @param m_strLockPwd	设备密码
	 * @param m_lockName	设备名称
	 */
	public LockInfo( String m_strLockMac, String m_strLockPwd, String m_lockName) {
		this.m_strLockMac = m_strLockMac;
		this.m_strLockPwd = m_strLockPwd;
		
		this.m_lockName = m_lockName;

	}

	/**
	 * 获取操作指令前缀
	 * @return
	 */
	public String getInstructionPrefix() {
		return m_instructionPrefix;
	}

	/**
	 * 设置操作指令前缀
	 * @param m_instructionPrefix
	 */
	public void setInstructionPrefix(String m_instructionPrefix) {
		this.m_instructionPrefix = m_instructionPrefix;
	}

	/**
	 * 获取锁ID
	 * @return
	 */
	public int getLockId() {
		return m_lockId;
	}

	/**
	 * 设置锁ID
	 * @param m_lockId
	 */
	public void setLockId(int m_lockId) {
		this.m_lockId = m_lockId;
	}
	
	/**
	 * 获取锁状态
	 * @return
	 */
	public int getStatus() {
		return m_status;
	}

	/**
	 * Returns the int battery state despite the boolean-style name; -1 if never set.
	 */
	public int isBattStat() {
		return battStat;
	}

	public void setBattStat(int battStat) {
		this.battStat = battStat;
	}

	/**
	 * 设置锁状态
	 * @param m_status
	 */
	public void setStatus(int m_status) {
		this.m_status = m_status;
	}

	/**
	 * 获取锁名称
	 * @return
	 */
	public String getM_lockName() {
		return m_lockName;
	}
	
	/**
	 * 设置锁名称
	 * @param m_lockName
	 */
	public void setM_lockName(String m_lockName) {
		this.m_lockName = m_lockName;
	}
	
	/**
	 * 获取锁MAC地址
	 * @return
	 */
	public String getM_strLockMac() {
		return m_strLockMac;
	}
	
	/**
	 * 设置锁MAC地址
	 * @param m_strLockMac
	 */
	public void setM_strLockMac(String m_strLockMac) {
		this.m_strLockMac = m_strLockMac;
	}
	
	/**
	 * 获取锁密码
	 * @return
	 */
	public String getM_strLockPwd() {
		return m_strLockPwd;
	}
	
	/**
	 * 设置锁密码
	 * @param m_strLockPwd
	 */
	public void setM_strLockPwd(String m_strLockPwd) {
		this.m_strLockPwd = m_strLockPwd;
	}
	
}
