/*
 * Caches advertisement lists in the app's private files by Java serialization, one fixed file name
 * per list kind. The typed getters and setters cast and delegate to readObject and saveObject.
 * Every method here except isExistDataCache is static synchronized, so they share one class lock
 * and their reads and writes do not interleave. A missing, unreadable or incompatible cache reads
 * as null, and a failed write returns false rather than throwing.
 */
package com.lenovo.game.advertise;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LocalAdvertiseData {
    /**
     * File names inside the app's private files directory; the two list kinds never share a file.
     */
    public static final String AD_KEY = "AdvertiseList_123";
    
    public static final String AD_KEY_RICHTEXT = "AdvertiseList_richtext";
    
    public static boolean isExistDataCache(Context context, String cachefile){
        return context.getFileStreamPath(cachefile).exists();
    }

    /**
     * Throws ClassCastException if the file holds a Serializable other than an AdvertiseList;
     * returns null when there is no usable cache.
     */
    public static synchronized AdvertiseList getAdData(Context context){
        return (AdvertiseList) readObject(context, AD_KEY);
    }
    
    public static synchronized AdvertiseList getAdData_richtext(Context context){
        return (AdvertiseList) readObject(context, AD_KEY_RICHTEXT);
    }

    public static synchronized void setAdData(Context context, AdvertiseList advertiseList){
        // A null list is ignored, so an existing cache is kept rather than cleared.
        if(advertiseList != null){
            saveObject(context, advertiseList, AD_KEY);
        }
    }
    
    public static synchronized void setAdData_richtext(Context context, AdvertiseList advertiseList){
        if(advertiseList != null){
            saveObject(context, advertiseList, AD_KEY_RICHTEXT);
        }
    }

    public static synchronized Serializable readObject(Context context, String file){
        // Checking for the file first returns null for an absent cache without going through the
        // exception path.
        if (!isExistDataCache(context, file))
            return null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try{
            fis = context.openFileInput(file);
            ois = new ObjectInputStream(fis);
            return (Serializable) ois.readObject();
        }catch(FileNotFoundException e){
        }catch(Exception e){
            e.printStackTrace();

            // a cache written by an incompatible class version is dropped
            if (e instanceof InvalidClassException){
                File data = context.getFileStreamPath(file);
                data.delete();
            }

        }finally{
            try{
                if (ois != null)
                    ois.close();
            }catch (Exception e){
            }
            try{
                if (fis != null)
                    fis.close();
            }catch (Exception e){
            }
        }
        return null;
    }

    public static synchronized boolean saveObject(Context context, Serializable ser, String file){
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        boolean ret = false;
        try{
            // MODE_PRIVATE replaces any earlier content of the file rather than appending to it.
            fos = context.openFileOutput(file, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            // Set only after flush, so true means the whole object was written to the stream.
            ret = true;
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            // The object stream is closed before the file stream it wraps, and each close swallows
            // its own error so the other close still runs.
            try{
                oos.close();
            }catch (Exception e){
            }
            try{
                if (fos != null)
                    fos.close();
            }catch (Exception e){
            }
        }
        return ret;
    }

}
