/*
 * Stores and reads simple values in one private SharedPreferences file. It chooses the typed
 * editor or getter from the runtime simple class name of the value or the default. setParam writes
 * through apply. setParamAddCommitRunnable hands the editor to a single worker pool from
 * ThreadManager, which calls commit there. Values of other types are not written and are read back
 * as null.
 */
package com.meizu.creator.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

   private static final String FILE_NAME = "share_date";
   private static final String THREAD_NAME = "share_data_thread";
   public static void setParam(Context context, String key, Object object) {

      // A null object throws NullPointerException here; a Double or any other unlisted type writes
      // nothing, but the editor is still applied.
      String type = object.getClass().getSimpleName();
      SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();
      if("String".equals(type)) {
         editor.putString(key, (String)object);
      } else if("Integer".equals(type)) {
         editor.putInt(key, (Integer)object);
      } else if("Boolean".equals(type)) {
         editor.putBoolean(key, (Boolean)object);
      } else if("Float".equals(type)) {
         editor.putFloat(key, (Float)object);
      } else if("Long".equals(type)) {
         editor.putLong(key, (Long)object);
      }
      editor.apply();
   }

   public static void setParamAddCommitRunnable(Context context, String key, Object object) {

      String type = object.getClass().getSimpleName();
      SharedPreferences sp = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();
      if("String".equals(type)) {
         editor.putString(key, (String)object);
      } else if("Integer".equals(type)) {
         editor.putInt(key, (Integer)object);
      } else if("Boolean".equals(type)) {
         editor.putBoolean(key, (Boolean)object);
      } else if("Float".equals(type)) {
         editor.putFloat(key, (Float)object);
      } else if("Long".equals(type)) {
         editor.putLong(key, (Long)object);
      }
      // The edits are written only when the pool runs CommitRunnable, so a getParam issued just
      // after this call may not see them yet.
      ThreadManager.getSinglePool(THREAD_NAME).execute(new CommitRunnable(editor));
   }

   public static Object getParam(Context context, String key, Object defaultObject){
      // The default's type picks the getter, so reading a key that was stored as another type
      // makes SharedPreferences throw ClassCastException.
      String type = defaultObject.getClass().getSimpleName();
      SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
      if ("String".equals(type)) {
         return sp.getString(key, (String)defaultObject);
      }
      else if ("Integer".equals(type)) {
         return sp.getInt(key, (Integer)defaultObject);
      }
      else if ("Boolean".equals(type)) {
         return sp.getBoolean(key, (Boolean)defaultObject);
      }
      else if ("Float".equals(type)) {
         return sp.getFloat(key, (Float)defaultObject);
      }
      else if ("Long".equals(type)) {
         return sp.getLong(key, (Long)defaultObject);
      }
      return null;
   }

   /**
    * Owns the editor passed in and calls commit, which writes to disk synchronously on the worker
    * thread; its boolean result is ignored.
    */
   private static class CommitRunnable implements Runnable {
      private SharedPreferences.Editor mEditor;
      CommitRunnable(SharedPreferences.Editor editor){
         mEditor = editor;
      }
      @Override
      public void run() {
         if(mEditor != null){
            mEditor.commit();
         }
      }
   }
}
