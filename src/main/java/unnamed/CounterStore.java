/*
 * Keeps one integer counter as decimal text in record 1 of a MIDP record store, opening and
 * closing the store around each save or load. openStore creates the store and seeds record 1 with
 * "0" when the store has no records, so saveCount and loadCount can both address record 1
 * directly.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public class CounterStore
{

	public CounterStore()
	{
		storeName = "yushizhizhan_002";
	}

	public void saveCount(int count)
	{
		try
		{
			openStore(storeName);
			String dataString = "" + count;
			byte[] data = dataString.getBytes();
			// Overwrites record 1 in place rather than adding a new record.
			rs.setRecord(1, data, 0, data.length);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		closeStore();
	}

	public String loadCount()
	{
		String count = "";
		openStore(storeName);
		try
		{
			// If reading fails, count stays empty and that empty string is what the caller
			// receives.
			count = new String(rs.getRecord(1));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		closeStore();
		return count;
	}

	private void openStore(String s)
	{
		try
		{
			rs = RecordStore.openRecordStore(s, true);
			if(rs.getNumRecords() == 0)
			{
				String data = "0";
				rs.addRecord(data.getBytes(), 0, data.getBytes().length);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void closeStore()
	{
		try
		{
			rs.closeRecordStore();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private String storeName;
	private RecordStore rs;
}
