/*
 * Builds fixed 16-byte command frames for a Bluetooth lock and parses its replies, passing the
 * decoded status bytes to a handler supplied at construction. The two static builders share one
 * layout: a two-byte header chosen by the lock name's prefix, a byte the parser skips as length, a
 * group byte, an opcode, then the six password bytes. ParseDataFromLock checks the header and the
 * group byte, then dispatches on the opcode to OnPwdAck or OnLockStatChanged.
 */
package com.wellevex.bokexia.blelock;

import com.wellevex.bokexia.model.LockerInfo;

public class BleLockerProtocol 
{
	/**
	 * Callbacks receive the raw status bytes from a reply, in the order they appear in the frame.
	 */
	public interface BleLockerProHandle {
		void OnPwdAck(byte status,byte state1,byte state2,byte battery);
		void OnLockStatChanged(byte state1,byte state2,byte battery);
		
	};
	
	/**
	 * May stay null; replies are still checked but nothing is reported.
	 */
	BleLockerProHandle m_ProHdl=null;
	
	public BleLockerProtocol(BleLockerProHandle proHanlde) {
		m_ProHdl=proHanlde;
	}
	
	public static byte[] AssTel_Auth(String strPwd,LockerInfo lock){
		byte[] telData = null;
		int Didx=0;
		// Returns null unless the password has exactly six characters.
		if(strPwd.length()!=6)
			return telData;
		// Unwritten slots stay zero: with a matching prefix, 11 of the 16 bytes are used.
		telData = new byte[0x10];
		String lockName=lock.getM_strLockMac().trim();
		if(lockName.startsWith("TP")){
			telData[Didx++]=(byte)0x51;
			telData[Didx++]=(byte)0x52;
		}
		// If the name starts with neither prefix, no header is written and the frame begins at
		// index 0 with 0x08.
		if(lockName.startsWith("EP")){
			telData[Didx++]=(byte)0x45;
			telData[Didx++]=(byte)0x50;
		}
		telData[Didx++]=0x08;
		telData[Didx++]=0x02;
		telData[Didx++]=0x01;
		telData[Didx++]=strPwd.getBytes()[0];
		telData[Didx++]=strPwd.getBytes()[1];
		telData[Didx++]=strPwd.getBytes()[2];
		telData[Didx++]=strPwd.getBytes()[3];
		telData[Didx++]=strPwd.getBytes()[4];
		telData[Didx++]=strPwd.getBytes()[5];
		return telData;
	}
	
	public static byte[] AssTel_UpDwnCtrl(byte ctrlType,String strPwd,LockerInfo lock){
		byte[] telData = null;
		int Didx=0;
		if(strPwd.length()!=6)
			return telData;
		telData = new byte[0x10];
		
		String lockName=lock.getM_strLockMac().trim();
		if(lockName.startsWith("TP")){
			telData[Didx++]=(byte)0x51;
			telData[Didx++]=(byte)0x52;
		}
		if(lockName.startsWith("EP")){
			telData[Didx++]=(byte)0x45;
			telData[Didx++]=(byte)0x50;
		}
		// Same layout as AssTel_Auth but with opcode 0x03 and ctrlType before the password, so 12
		// bytes are used when a prefix matches.
		telData[Didx++]=0x09;
		telData[Didx++]=0x02;
		telData[Didx++]=0x03;
		telData[Didx++]=ctrlType;
		telData[Didx++]=strPwd.getBytes()[0];
		telData[Didx++]=strPwd.getBytes()[1];
		telData[Didx++]=strPwd.getBytes()[2];
		telData[Didx++]=strPwd.getBytes()[3];
		telData[Didx++]=strPwd.getBytes()[4];
		telData[Didx++]=strPwd.getBytes()[5];
		return telData;
	}
	
	public synchronized void ParseDataFromLock(byte[] telData){
		// Locking both the instance and the array keeps two parses on one protocol object from
		// interleaving.
		synchronized(telData){
			if(telData.length<5) return;
			if(telData[0]!=0x51 && telData[0]!= 0x45) return;
			int iPos=0;
			byte header=telData[iPos++];
			if(header==0x51 )
			{
				if(telData[iPos++]!=0x52)return;
			}
			if(header==0x45)
			{
				if(telData[iPos++]!=0x50)return;
			}
			// skip the length byte
			iPos++;
			
			if(telData[iPos++]!=0x02) return;
			if(telData[iPos]==0x02){
				iPos++;
				// Example: header at 0-1, length at 2, group at 3, opcode at 4, status at 5 and
				// three bytes at 6-8, so 9 bytes are needed.
				if(telData.length<9) return;
				byte pwdSucc=telData[iPos++];
				// The callback fires for success (0x01) and for a refused password (0x00).
				if(pwdSucc==0x01 || pwdSucc==0x00)
				if(m_ProHdl!=null) m_ProHdl.OnPwdAck(pwdSucc,telData[iPos++],telData[iPos++],telData[iPos++]);
			}else if(telData[iPos]==0x04)
			{
				iPos++;
				if(telData.length<8) return;
				// Arguments are evaluated left to right, so state1, state2 and battery come from
				// indices 5, 6 and 7; hence the minimum of 8.
				if(m_ProHdl!=null) m_ProHdl.OnLockStatChanged(telData[iPos++],telData[iPos++],telData[iPos++]);
			}
		}
		
	}

	
	
	
	
	
	
}
