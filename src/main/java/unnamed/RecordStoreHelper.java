/*
 * Wraps one named MIDP record store and keeps sets of six ints in it as binary records. Each data
 * method (isEmpty, saveValues, loadValues) opens the store, works on it and closes it again, and
 * rs holds the handle between those calls. saveValues writes the six ints through a
 * DataOutputStream and appends them as a new record. loadValues reads only record 1, so later
 * saves add records that loads do not read until deleteStore removes the store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordStoreHelper
{

    /**
     * Stores only the name; nothing opens the store until open or a data method runs. recordId -1
     * means no record has been added yet.
     */
    public RecordStoreHelper(String str)
    {
        rs = null;
        recordId = -1;
        storeName = str;
    }

    public void open()
    {
        try
        {
            // The true argument creates the store when it does not exist; on failure rs keeps its
            // previous value, which may be null or an already closed handle.
            rs = RecordStore.openRecordStore(storeName, true);
        }
        catch(RecordStoreFullException rsfe)
        {
            rsfe.printStackTrace();
        }
        catch(RecordStoreNotFoundException rsnfe)
        {
            rsnfe.printStackTrace();
        }
        catch(RecordStoreException rse)
        {
            rse.printStackTrace();
        }
    }

    public void close()
    {
        try
        {
            // The null check skips closing when no open has succeeded since construction.
            if(rs != null)
                rs.closeRecordStore();
        }
        catch(RecordStoreNotOpenException rsnoe)
        {
            rsnoe.printStackTrace();
        }
        catch(RecordStoreException rse)
        {
            rse.printStackTrace();
        }
    }

    public boolean isEmpty()
    {
        open();
        try
        {
            if(rs.getNumRecords() == 0)
            {
                close();
                return true;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        // A failure while counting records falls through to here, so isEmpty then reports false.
        close();
        return false;
    }

    public void deleteStore()
    {
        try
        {
            // deleteRecordStore throws while the store is open; the data methods close it before
            // returning, so it is closed here unless open was called on its own.
            RecordStore.deleteRecordStore(storeName);
        }
        catch(RecordStoreNotFoundException rsnfe)
        {
            rsnfe.printStackTrace();
        }
        catch(RecordStoreException rse)
        {
            rse.printStackTrace();
        }
    }

    public void saveValues(int s, int g, int c, int n, int m, int v)
    {
        open();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try
        {
            // Six big-endian 4-byte ints, 24 bytes in all, in the order s, g, c, n, m, v;
            // loadValues reads them back into v[0] to v[5] in the same order.
            dos.writeInt(s);
            dos.writeInt(g);
            dos.writeInt(c);
            dos.writeInt(n);
            dos.writeInt(m);
            dos.writeInt(v);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        byte arr[] = bos.toByteArray();
        try
        {
            bos.close();
            dos.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        try
        {
            // Appends a new record each call; the returned id goes into recordId, but loadValues
            // reads record 1 instead.
            recordId = rs.addRecord(arr, 0, arr.length);
        }
        catch(Exception exception) { exception.printStackTrace(); }
        close();
    }

    public int[] loadValues()
    {
        // Entries stay 0 when the store has no records or a read fails, so an empty store yields
        // six zeros.
        int v[] = new int[6];
        open();
        try
        {
            // Counts the records of rs itself: isEmpty would open and close the store again, and
            // a store closed there need not stay open here.
            if(rs.getNumRecords() > 0)
            {
                byte arr[] = rs.getRecord(1);
                ByteArrayInputStream bis = new ByteArrayInputStream(arr);
                DataInputStream dis = new DataInputStream(bis);
                try
                {
                    v[0] = dis.readInt();
                    v[1] = dis.readInt();
                    v[2] = dis.readInt();
                    v[3] = dis.readInt();
                    v[4] = dis.readInt();
                    v[5] = dis.readInt();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
                try
                {
                    dis.close();
                    bis.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch(Exception exception) { exception.printStackTrace(); }
        close();
        return v;
    }

    /**
     * Handle shared by open, close and the data methods; it is usable only between an open and the
     * following close.
     */
    RecordStore rs;
    int recordId;
    String storeName;
}
