/*
 * Keeps the app-wide set of visible organizations, keyed by oid, and the current visible contacts
 * list, and hands each change to ContactsUpdateServer so it can refresh them. Adding an
 * organization that is not yet in the map copies the map values into a list and passes it to the
 * server's change(). Replacing the visible contacts looks the uid up in MyApp.root_org_map and
 * passes the resulting list to changeVisibleContacts(). Removing or clearing organizations only
 * edits the map and does not notify the server. Every access to the map in this class locks on the
 * map object itself.
 */
package com.gartevo.dj.ldap;

import com.gartevo.dj.core.MyApp;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Organization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsUpdateManager {

    private ContactsUpdateManager(){

    }
    // 静态内部类
    private static class ContactsUpdateManagerHolder{
        private static ContactsUpdateManager contactsUpdateManager = new ContactsUpdateManager();
    }
    /**
     * Keyed by oid. Every method here locks on this map object, so other code in the package that
     * touches the field should lock the same object.
     */
    Map<String, Organization> visibleOrg = new HashMap<>();

    /**
     * Replaced as a whole rather than edited here, and read without a lock. Its first element is
     * treated as the head contact that decides whether updateVisibleContacts builds a new list.
     */
    public List<Object> visibleContactsList;

    private void change(){
        ContactsUpdateServer.getInstance().change(createUpdateOrgList());
    }

    private void changeVisibleContacts(){
        ContactsUpdateServer.getInstance().changeVisibleContacts(visibleContactsList);
    }

    /**
     * Returns null rather than an empty list when no organization is visible. The values are
     * copied into a new list under the lock, so the server gets a list that later map edits do not
     * change. The order follows HashMap iteration and is unspecified. When called from
     * addVisibleOrg the lock is already held, and re-entering it is allowed.
     */
    private List<Organization> createUpdateOrgList(){
        List<Organization> orgList = null;
        synchronized(visibleOrg){
            if(visibleOrg.size() > 0){
                orgList = new ArrayList<>();
                for(Map.Entry<String, Organization> entry : visibleOrg.entrySet()) {
                    System.out.println("key= " + entry.getKey() + " and value= "
                            + entry.getValue());
                    Organization org = entry.getValue();
                    orgList.add(org);
                }
            }
        }
        return orgList;
    }
    // 获得对象
    public static ContactsUpdateManager getInstance(){
        return ContactsUpdateManagerHolder.contactsUpdateManager;
    }

    /**
     * Does nothing for a null contact or a null uid. A new list is chosen when the current list is
     * null or empty, or when its head is null or has a different uid. That list is the one stored
     * in root_org_map under the uid, otherwise a one-element list holding the new contact. For
     * example, with head uid "a": a new uid "a" keeps the list, while "b" replaces it.
     */
    public void updateVisibleContacts(Contacts newContacts){
        if(newContacts != null){
            if(newContacts.getUid() != null){
                if(visibleContactsList != null){
                    if(visibleContactsList.size() > 0){
                        Contacts visibleContacts = (Contacts) visibleContactsList.get(0);
                        // only replace the list when the head contact differs
                        if(visibleContacts == null || !newContacts.getUid().equals(visibleContacts.getUid())){
                            if(MyApp.root_org_map != null){
                                synchronized (MyApp.root_org_map){
                                    // The stored list is assigned directly, so this field and
                                    // root_org_map share the same list object.
                                    List<Object> newContactsList = (List<Object>) MyApp.root_org_map.get(newContacts.getUid());
                                    if(newContactsList != null){
                                        visibleContactsList = newContactsList;
                                    }else{
                                        visibleContactsList = new ArrayList<>();
                                        visibleContactsList.add(newContacts);
                                    }
                                }
                            }else{
                                visibleContactsList = new ArrayList<>();
                                visibleContactsList.add(newContacts);
                            }
                        }
                    }else{
                        if(MyApp.root_org_map != null){
                            synchronized (MyApp.root_org_map){
                                List<Object> newContactsList = (List<Object>) MyApp.root_org_map.get(newContacts.getUid());
                                if(newContactsList != null){
                                    visibleContactsList = newContactsList;
                                }else{
                                    visibleContactsList = new ArrayList<>();
                                    visibleContactsList.add(newContacts);
                                }
                            }
                        }else{
                            visibleContactsList = new ArrayList<>();
                            visibleContactsList.add(newContacts);
                        }
                    }
                }else{
                    if(MyApp.root_org_map != null){
                        synchronized (MyApp.root_org_map){
                            List<Object> newContactsList = (List<Object>) MyApp.root_org_map.get(newContacts.getUid());
                            if(newContactsList != null){
                                visibleContactsList = newContactsList;
                            }else{
                                visibleContactsList = new ArrayList<>();
                                visibleContactsList.add(newContacts);
                            }
                        }
                    }else{
                        visibleContactsList = new ArrayList<>();
                        visibleContactsList.add(newContacts);
                    }
                }
                // Runs even when the head uid matched and the list was kept, so the server
                // rechecks the same list.
                changeVisibleContacts();
            }
        }
    }

    /**
     * Only the first organization seen for an oid is stored and triggers change(); later ones with
     * the same oid are ignored, not replaced. change() runs while this map's lock is held and then
     * takes the server's lock, so the order is map first, then server.
     */
    public void addVisibleOrg(Organization org) {
        synchronized(visibleOrg){
            if(org != null){
                if(org.getOid() != null){
                    if( !visibleOrg.containsKey(org.getOid()) ){
                        visibleOrg.put(org.getOid(), org);
                        change();
                    }
                }
            }
        }

    }

    /**
     * The server is not told, so it keeps the last list it received until the next addVisibleOrg.
     */
    public void removeVisibleOrg(Organization org){
        synchronized(visibleOrg){
            if(org != null){
                if(org.getOid() != null){
                    if( visibleOrg.containsKey(org.getOid()) ){
                        visibleOrg.remove(org.getOid());
                    }
                }
            }
        }
    }

    public void clearVisibleOrg(){
        synchronized(visibleOrg){
            visibleOrg.clear();
        }
    }

    public String calculateHashCode(Organization org){
        return null;
    }
}
