/*
 * Saves and loads one ServiceDetails as record 1 of a record store whose name is built from the
 * given parts. saveData and loadData write and read the same fields in the same order through Data
 * streams. When the retry count is not below index, only that count is stored. Both methods open
 * the store through openStore and close it in finally.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStorage2 {
	private static RecordStore openStore(String prefix, String moduleName, String carrierId, String appId, int index) {
		RecordStore recordStore = null;
		try {
			// A null or empty carrier id becomes "00" in the store name.
			if (carrierId == null || carrierId.length() == 0)
				carrierId = "00";
			if (appId != null)
				appId.length();
			StringBuffer storeName = new StringBuffer();
			// Example: prefix "a", module "m", carrier null and index 2 give "dcnam002"; appId
			// plays no part in the name.
			storeName.append("dcn").append(prefix).append(moduleName).append(carrierId).append(index);
			// The store is created if absent and is open to any suite for writing; any failure
			// makes this return null.
			recordStore = RecordStore.openRecordStore(storeName.toString(), true, RecordStore.AUTHMODE_ANY, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return recordStore;
	}

	public static ServiceDetails loadData(String prefix, String moduleName, String carrierId, String appId, int index) {
		RecordStore recordStore;
		if ((recordStore = openStore(prefix, moduleName, carrierId, appId, index)) == null)
			return null;
		try {
			if (recordStore.getNumRecords() == 0)
				return null;
			byte[] recordData = new byte[recordStore.getRecordSize(1)];
			int recordSize = recordStore.getRecord(1, recordData, 0);
			ByteArrayInputStream bis = new ByteArrayInputStream(recordData, 0, recordSize);
			DataInputStream dis = new DataInputStream(bis);
			ServiceDetails details = new ServiceDetails();
			int saved = dis.readInt();
			details.setRetries(saved);
			// The record holds only the retry count when the count is not below index or the data
			// is 4 bytes long; the other fields are then left unset.
			if (saved < index && recordData.length > 4) {
				details.setPrice(dis.readInt());
				details.setCharge(dis.readUTF());
				details.setPremiumContent(dis.readUTF());
				details.setStringCost(dis.readUTF());
				details.setArticleCost(dis.readInt());
				details.setNumber(dis.readUTF());
				details.setContent(dis.readUTF());
				details.setFlag(dis.readBoolean());
				details.setAttempts(dis.readInt());
				details.setTimestamp(dis.readLong());
			}
			bis.close();
			dis.close();
			return details;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				recordStore.closeRecordStore();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		// Reached only after an exception. An empty store also gives null, from the check above.
		return null;
	}

	public static void saveData(ServiceDetails details, String prefix, String moduleName, String carrierId, String appId, int index) {
		RecordStore recordStore;
		if ((recordStore = openStore(prefix, moduleName, carrierId, appId, index)) == null)
			return;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(details.getRetries());
			// This must stay the same test as in loadData, or the reader would expect fields that
			// were never written.
			if (details.getRetries() < index) {
				dos.writeInt(details.getPrice());
				// A null string makes writeUTF throw, and then nothing is stored.
				dos.writeUTF(details.getCharge());
				dos.writeUTF(details.getPremiumContent());
				dos.writeUTF(details.getStringCost());
				dos.writeInt(details.getArticleCost());
				dos.writeUTF(details.getNumber());
				dos.writeUTF(details.getContent());
				dos.writeBoolean(details.isFlag());
				dos.writeInt(details.getAttempts());
				dos.writeLong(details.getTimestamp());
			}
			byte[] data = bos.toByteArray();
			// The first save adds record 1 to a fresh store; later saves overwrite that record.
			if (recordStore.getNumRecords() == 0)
				recordStore.addRecord(data, 0, data.length);
			else
				recordStore.setRecord(1, data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				recordStore.closeRecordStore();
			} catch (RecordStoreNotOpenException e2) {
				e2.printStackTrace();
			} catch (RecordStoreException e3) {
				e3.printStackTrace();
			}
		}
	}
}
