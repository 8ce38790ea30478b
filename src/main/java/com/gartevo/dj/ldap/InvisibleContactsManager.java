/*
 * Static helpers around MyApp.root_invisible_Map, a map of contacts keyed by uid. The map is
 * loaded from the database on a background thread when LoginControler.checkIsElggLogin() returns
 * true. Lookup, add, remove and clear each read the static field once, lock that map object, and
 * do nothing while the field is null or the uid is empty.
 */
package com.gartevo.dj.ldap;

import android.text.TextUtils;

import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.galrazo.library.model.Contacts;

import java.util.HashMap;
import java.util.List;

public class InvisibleContactsManager {


    /**
     * Replaces the static field only when the database returned a map; otherwise the previous map
     * stays. The swap is not locked, so code that already read the old map keeps working on it.
     */
    public static void asyncConstructInvisibleContactsMap(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String,Contacts> invisibleMap = getInvisibleMapFromDB();
                if(invisibleMap != null){
                    MyApp.root_invisible_Map = invisibleMap;
                }
            }
        }).start();
    }

    public static Contacts getContactsFromInvisibleMap(String uid){
        Contacts contacts = null;
        if(!TextUtils.isEmpty(uid)){
            HashMap<String,Contacts> invisibleMap = MyApp.root_invisible_Map;
            if(invisibleMap != null){
                synchronized (invisibleMap){
                    if(invisibleMap.containsKey(uid)){
                        contacts = invisibleMap.get(uid);
                    }
                }
            }
        }
        return contacts;
    }

    /**
     * Delegates each element to the single-contact version, which skips null contacts and empty
     * uids.
     */
    public static void addContactsToInvisibleMap(List<Contacts> contactsList){
        if(contactsList != null){
            for(Contacts contacts: contactsList){
                addContactsToInvisibleMap(contacts);
            }
        }
    }

    /**
     * The first contact stored for a uid wins; a later contact with the same uid is ignored rather
     * than replacing it.
     */
    public static void addContactsToInvisibleMap(Contacts contacts){
        if(contacts != null){
            if( !TextUtils.isEmpty(contacts.getUid())){
                HashMap<String,Contacts> invisibleMap = MyApp.root_invisible_Map;
                if(invisibleMap != null){
                    synchronized (invisibleMap){
                        if(!invisibleMap.containsKey(contacts.getUid())){
                            invisibleMap.put(contacts.getUid(),contacts);
                        }
                    }
                }
            }
        }
    }

    public static void removeContactsFromInvisibleMap(String uid){
        if(!TextUtils.isEmpty(uid)){
            HashMap<String,Contacts> invisibleMap = MyApp.root_invisible_Map;
            if(invisibleMap != null){
                synchronized (invisibleMap){
                    if(invisibleMap.containsKey(uid)){
                        invisibleMap.remove(uid);
                    }
                }
            }
        }
    }

    /**
     * Empties the map object in place, so the field still refers to the same map afterwards.
     */
    public static void clearInvisibleMap(){
        HashMap<String,Contacts> invisibleMap = MyApp.root_invisible_Map;
        if(invisibleMap != null){
            synchronized (invisibleMap){
                if(!invisibleMap.isEmpty()){
                    invisibleMap.clear();
                }
            }
        }
    }

    /**
     * Returns null when checkIsElggLogin() is false, which leaves the current map in place for the
     * async loader.
     */
    public static HashMap<String, Contacts> getInvisibleMapFromDB(){
        HashMap<String, Contacts> invisibleMap = null;
        if(LoginControler.checkIsElggLogin()){
            invisibleMap = DatabaseControler.getInstance().
                    getInvisibleContactsMap(MyApp.userInfo.getUid());
        }
        return invisibleMap;
    }
}
