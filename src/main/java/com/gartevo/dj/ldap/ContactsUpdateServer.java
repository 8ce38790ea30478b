/*
 * Refreshes organizations and contacts in the background against the LDAP directory through
 * LDAPControler. A Timer started by the constructor fires at once and then every five minutes to
 * run the organization check. change() and changeVisibleContacts() store the newest lists and
 * start, or hand the list to, one worker thread per kind. Each pass picks entries whose timeout
 * has passed, fetches their current node info, compares versions, and downloads full info for
 * changed contacts. It hands each result to NotifyMessageManager and broadcasts
 * MyApp.ACTION_UPDATE_CONTACTS. The instance lock and the volatile flags let a running worker do
 * another pass when a new list arrives during a pass.
 */
package com.gartevo.dj.ldap;

import android.content.Intent;

import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.mqtt.NotifyMessageManager;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Organization;
import com.galrazo.library.utils.LogUtils;
import com.galrazo.library.utils.MD5Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ContactsUpdateServer {

    /**
     * Timer period in milliseconds: 5 * 60 * 1000 = 300000, which is five minutes.
     */
    private int interval = 5 * 60 * 1000;
    private Timer timer;
    private static final String TAG = ContactsUpdateServer.class.
            getCanonicalName();
    /**
     * The latest organization list from change(). It is read when the timer or change() starts or
     * feeds the worker, and it stays null until the first change() call.
     */
    private List<Organization> newestList;

    private UpdateThread updateThread;
    private UpdateContactsThread updateContactsThread;

    private List<Object> newestContactsList;

    /**
     * Set by change() under the instance lock and cleared by the worker at the start of each pass.
     * If it is true again when the pass ends, the worker runs once more.
     */
    private volatile boolean isChange = false;
    /**
     * Set by cancel() and checked by the timer task, so a task that already fired does not start
     * the worker after cancellation.
     */
    private volatile boolean isCancel = false;

    private volatile boolean isChangeContacts = false;

    /**
     * Because the constructor starts the timer, the first getInstance() call also starts the
     * periodic refresh.
     */
    private ContactsUpdateServer(){
        start();
    }
    private static class ContactsUpdateServerHolder{
        private static ContactsUpdateServer contactsUpdateServer = new ContactsUpdateServer();
    }
    // 获得对象
    public static ContactsUpdateServer getInstance(){
        return ContactsUpdateServer.ContactsUpdateServerHolder.contactsUpdateServer;
    }

    public void start(){
        startTimer();
    }

    /**
     * Storing the list, setting the flag and starting the worker happen under the same lock the
     * worker takes to decide whether to stop. A change therefore either is picked up by the
     * running worker's next pass or finds it stopped and starts a new thread.
     */
    public synchronized void change(List<Organization> orgList){
        LogUtils.i(TAG, "change");
        newestList = orgList;
        isChange = true;
        startUpdateThread();
    }
    public synchronized void changeVisibleContacts(List<Object> visibleContactsList){
        LogUtils.i(TAG, "changeVisibleContacts");
        isChangeContacts = true;
        newestContactsList = visibleContactsList;
        startUpdateContactsThread();
    }
    /**
     * Does nothing while a timer exists. A delay of 0 runs the first check right away on the
     * timer's own thread. schedule throws IllegalStateException if the timer was already
     * cancelled; that error is only printed.
     */
    private void startTimer(){
        if(timer == null){
            timer = new Timer();
            isCancel = false;
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    if(!isCancel()){
                        startUpdateThread();
                    }
                }
            };
            try{
                timer.schedule(timerTask, 0, interval);
            } catch (IllegalStateException e){
                e.printStackTrace();
            }
        }
    }
    /**
     * There are three cases: no worker yet, a running worker that is handed the newest list, or a
     * finished worker that is replaced by a new thread. Timer ticks before any change() pass null;
     * checkOrgTimeOut(null) then returns an empty list, so that pass does nothing.
     */
    private synchronized void startUpdateThread(){
        if(updateThread == null){
            updateThread = new UpdateThread(newestList);
            updateThread.start();
        }else{
            if(updateThread.isRunning){
                updateThread.setOrgList(newestList);
            }else{
                updateThread = new UpdateThread(newestList);
                updateThread.start();
            }

        }
    }
    private synchronized void startUpdateContactsThread(){
        if(updateContactsThread == null){
            updateContactsThread = new UpdateContactsThread(newestContactsList);
            updateContactsThread.start();
        }else{
            if(updateContactsThread.isRunning){
                updateContactsThread.setContactsList(newestContactsList);
            }else{
                updateContactsThread = new UpdateContactsThread(newestContactsList);
                updateContactsThread.start();
            }

        }
    }
    /**
     * Never returns null. Null entries are skipped, and only organizations whose checkIsTimeOut()
     * is true are kept.
     */
    private List<Organization> checkOrgTimeOut(List<Organization> orgList){
        List<Organization> timeOutOrgList = new ArrayList<>();
        if(orgList != null){
            for(Organization organization: orgList){
                if(organization != null){
                    if(organization.checkIsTimeOut()){
                        timeOutOrgList.add(organization);
                    }
                }
            }
        }
        return timeOutOrgList;
    }

    /**
     * Flattens the contacts lists of all given organizations, casting each element to Contacts.
     * Only non-null contacts whose own timeout has passed are kept.
     */
    private List<Contacts> checkContactsTimeOut(List<Organization> orgList){
        List<Contacts> timeOutContactsList = new ArrayList<>();
        if(orgList != null){
            for(Organization organization: orgList){
                if(organization != null){
                    if(organization.getContactsList() != null){
                        List<Organization> contactsList = organization.getContactsList();
                        for(Organization org : contactsList){
                            Contacts contacts = (Contacts) org;
                            if(contacts != null){
                                if(contacts.checkIsTimeOut()){
                                    timeOutContactsList.add(contacts);
                                }
                            }
                        }
                    }
                }
            }
        }
        return timeOutContactsList;
    }

    /**
     * Expects a non-null list whose elements are Contacts; checkContacts2 checks for null before
     * calling.
     */
    private List<Contacts> checkContactsTimeOut2(List<Object> contactsList){
        List<Contacts> timeOutContactsList = new ArrayList<>();
        for(Object object: contactsList){
            Contacts contacts = (Contacts) object;
            if(contacts != null){
                if(contacts.checkIsTimeOut()){
                    timeOutContactsList.add(contacts);
                }
            }
        }
        return timeOutContactsList;
    }

    /**
     * Appends version then uid for each contact, in list order, and takes the lowercased MD5
     * digest from MD5Util. For contacts (v1, u1) and (v2, u2) the input is "v1u1v2u2". Returns
     * null for a null organization or an empty or null contacts list.
     */
    private String createOrgVersion(Organization org){
        String orgVersion = null;
        StringBuilder result = null;
        if(org != null){
            if(org.getContactsList() != null ){
                if(org.getContactsList().size() > 0){
                    List<Organization> contactsList = org.getContactsList();
                    for(Organization organization: contactsList){
                        Contacts contacts = (Contacts) organization;
                        if(result == null){
                            result = new StringBuilder();
                            result.append(contacts.getVersion());
                            result.append(contacts.getUid());
                        }else{
                            result.append(contacts.getVersion());
                            result.append(contacts.getUid());
                        }
                    }
                    if(result != null){
                        orgVersion = MD5Util.getDigest(result.toString()).toLowerCase();
                    }
                }
            }
        }
        return orgVersion;
    }

    /**
     * Returns true when a non-empty list has a null version on its first or its last contact; only
     * those two positions are checked. For [A(null), B, C("3")] the result is true because of A. A
     * null or empty list gives false.
     */
    private boolean checkIsContactsVersionNull(List<? extends Organization> contactsList){
        boolean res = false;
        if(contactsList != null){
            if(contactsList.size() > 0){
                if( contactsList.size() == 0){
                    Contacts contacts = (Contacts) contactsList.get(0);
                    if( contacts != null){
                        if(contacts.getVersion() == null){
                            res = true;
                        }
                    }
                }else{
                    Contacts contacts_head = (Contacts) contactsList.get(0);
                    if( contacts_head != null){
                        if(contacts_head.getVersion() == null){
                            res = true;
                        }
                    }
                    Contacts contacts_tail = (Contacts) contactsList.get(contactsList.size() - 1);
                    if( contacts_tail != null){
                        if(contacts_tail.getVersion() == null){
                            res = true;
                        }
                    }
                }
            }
        }
        return res;
    }
    private void startCommit(List<Organization> newestList){
        LogUtils.i(TAG, "startCommit");
        checkContacts(newestList);
    }

    private void startCommitContacts(List<Object> newestContactsList){
        LogUtils.i(TAG, "startCommitContacts");
        checkContacts2(newestContactsList);
    }
    /**
     * Casts each non-null element to Contacts and collects its uid, keeping null uids. The result
     * lines up index for index with the input when the input has no null entries.
     */
    private List<String> getUidList(List<? extends Organization> orgList){
        List<String> oidList = new ArrayList<>();
        if(orgList != null){
            for(Organization organization : orgList){
                if(organization != null){
                    Contacts contacts = (Contacts) organization;
                    oidList.add(contacts.getUid());
                }
            }
        }
        return  oidList;
    }

    private List<String> getOidList(List<Organization> orgList){
        List<String> oidList = new ArrayList<>();
        if(orgList != null){
            for(Organization organization : orgList){
                if(organization != null){
                    oidList.add(organization.getOid());
                }
            }
        }
        return  oidList;
    }
    /**
     * Wraps each contact's oid in its own one-element list. It skips nulls the same way getUidList
     * does, so for the same input both results have equal size and matching positions, as
     * syncGetNodeInfo receives them.
     */
    private List<List<String>> getOidArrList(List<? extends Organization> contactsList){
        List<List<String>> oidArrList = new ArrayList<>();
        if(contactsList != null){
            for(Organization organization : contactsList){
                Contacts contacts = (Contacts) organization;
                if(contacts != null){
                    List<String> oidArr = new ArrayList<>();
                    oidArr.add(contacts.getOid());
                    oidArrList.add(oidArr);
                }
            }
        }
        return oidArrList;
    }

    /**
     * Pairs old and new entries by index, so it relies on syncGetOnlyNodeInfo returning nodes in
     * the same order as the ids it was given. If the sizes differ, the result is empty. An old
     * organization is selected when the new version is non-null and either differs or its contacts
     * have a null version at the head or tail. Its version is then overwritten; for example, "5"
     * against "6" selects it and leaves "6". Every paired old entry gets setModifyTime(), whether
     * it changed or not.
     */
    private List<Organization> checkIsNVersionChange(List<Organization> oldOrgList,
                                                      List<Organization> newOrgList){
        List<Organization> changeOrgList = new ArrayList<>();
        if(oldOrgList != null && newOrgList != null){
            if(oldOrgList.size() == newOrgList.size()){
                // check old node version
                for(int i = 0; i < oldOrgList.size(); i ++){
                    Organization oldOrg = oldOrgList.get(i);
                    Organization newOrg = newOrgList.get(i);
                    if(oldOrg != null && newOrg != null){
                        if(newOrg.getVersion() != null){
                            if( !newOrg.getVersion().equals(oldOrg.getVersion()) || checkIsContactsVersionNull(oldOrg.getContactsList())){
                                changeOrgList.add(oldOrg);
                                oldOrg.setVersion(newOrg.getVersion());
                            }
                        }
                    }
                    oldOrg.setModifyTime();
                }
            }
        }
        return changeOrgList;
    }

    /**
     * Matches entries by index in the same way, but compares versions only. Nothing on the old
     * contacts is updated, so their versions and modify times stay as they are.
     */
    private List<Organization> checkIsContactsVersionChange(List<Contacts> oldOrgList,
                                                     List<Organization> newOrgList){
        List<Organization> changeOrgList = new ArrayList<>();
        if(oldOrgList != null && newOrgList != null){
            if(oldOrgList.size() == newOrgList.size()){
                // check old node version
                for(int i = 0; i < oldOrgList.size(); i ++){
                    Organization oldOrg = oldOrgList.get(i);
                    Organization newOrg = newOrgList.get(i);
                    if(oldOrg != null && newOrg != null){
                        if(newOrg.getVersion() != null){
                            if( !newOrg.getVersion().equals(oldOrg.getVersion()) ){
                                changeOrgList.add(oldOrg);
                            }
                        }
                    }
                }
            }
        }
        return changeOrgList;
    }
    /**
     * Returns null when no organization has timed out. Otherwise it returns the timed-out
     * organizations whose version changed, which may be an empty list.
     */
    private List<Organization> checkOrg(List<Organization> newestList){
        List<Organization> updateOrgList = null;

        List<Organization> timeOutOrgList = checkOrgTimeOut(newestList);
        if(timeOutOrgList != null){
            if(timeOutOrgList.size() > 0){
                List<String> idArr = getOidList(timeOutOrgList);
                List<Organization> newOrgList = LDAPControler.getInstance().syncGetOnlyNodeInfo(idArr);
                updateOrgList = checkIsNVersionChange(timeOutOrgList,newOrgList);
            }
        }
        return updateOrgList;
    }
    /**
     * Narrows the work in three steps: organizations that are timed out and changed, then their
     * timed-out contacts, then contacts whose directory version differs. Full info is fetched only
     * for those last contacts. Each result goes to handleUpdateContactInfo with the logged-in
     * user's uid. A single broadcast follows, and only when at least one result came back.
     */
    private void checkContacts(List<Organization> newestList){
        List<Organization> updateOrgList = checkOrg(newestList);
        if(updateOrgList != null){
            List<Contacts> updateContactsList = checkContactsTimeOut(updateOrgList);
            if(updateContactsList != null){
                if(updateContactsList.size() > 0){
                    List<String> uidList = getUidList(updateContactsList);
                    List<Organization> newOrgList = LDAPControler.getInstance().syncGetOnlyNodeInfo(uidList);
                    List<Organization> updateList = checkIsContactsVersionChange(updateContactsList,newOrgList);
                    List<String> updateUidList = getUidList(updateList);
                    List<List<String>> pidArrList = getOidArrList(updateList);
                    if(updateUidList != null && pidArrList != null){
                        if(updateUidList.size() == pidArrList.size()){
                            List<Organization> orgArr = LDAPControler.getInstance().
                                    syncGetNodeInfo(updateUidList,pidArrList,false);
                            if(orgArr != null){
                                if(orgArr.size() > 0){
                                    for(Organization organization: orgArr){
                                        NotifyMessageManager.
                                                handleUpdateContactInfo((Contacts)organization, MyApp.userInfo.getUid());
                                    }
                                    if(MyApp.getContext() != null){
                                        Intent intent = new Intent(MyApp.ACTION_UPDATE_CONTACTS);
                                        MyApp.getContext().sendBroadcast(intent);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Runs the same contact pipeline on the visible contacts list, without the organization step.
     * Notification and the broadcast happen only when LoginControler.checkIsElggLogin() returns
     * true.
     */
    private void checkContacts2(List<Object> contactsList){
        if(contactsList != null){
            List<Contacts> updateContactsList = checkContactsTimeOut2(contactsList);
            if(updateContactsList != null){
                if(updateContactsList.size() > 0){
                    List<String> uidList = getUidList(updateContactsList);
                    List<Organization> newOrgList = LDAPControler.getInstance().syncGetOnlyNodeInfo(uidList);
                    List<Organization> updateList = checkIsContactsVersionChange(updateContactsList,newOrgList);
                    List<String> updateUidList = getUidList(updateList);
                    List<List<String>> pidArrList = getOidArrList(updateList);
                    if(updateUidList != null && pidArrList != null){
                        if(updateUidList.size() == pidArrList.size()){
                            List<Organization> orgArr = LDAPControler.getInstance().
                                    syncGetNodeInfo(updateUidList,pidArrList,false);
                            if(orgArr != null){
                                if(orgArr.size() > 0){
                                    if(LoginControler.checkIsElggLogin()){
                                        for(Organization organization: orgArr){
                                            NotifyMessageManager.
                                                    handleUpdateContactInfo((Contacts)organization, MyApp.userInfo.getUid());
                                        }
                                        if(MyApp.getContext() != null){
                                            Intent intent = new Intent(MyApp.ACTION_UPDATE_CONTACTS);
                                            MyApp.getContext().sendBroadcast(intent);
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }


    }

    /**
     * Sets timer to null so a later startTimer() can create a new one. Worker threads that are
     * already running are not stopped, and change() can still start them.
     */
    public void cancel(){
        if(timer != null){
            timer.cancel();
            timer = null;
            isCancel = true;
        }
    }

    public boolean isChange() {
        return isChange;
    }

    public boolean isCancel() {
        return isCancel;
    }

    /**
     * isRunning starts true, so a producer that checks it before run() finishes hands over its
     * list instead of starting a second thread.
     */
    private class UpdateThread extends Thread implements Runnable{
        public volatile boolean isRunning = true;

        private List<Organization> orgList = null;

        public UpdateThread(List<Organization> orgList){
            this.orgList = orgList;
        }

        @Override
        public void run() {
            boolean again;
            do{
                // Clearing the flag before the pass means a change() that arrives during the pass
                // leaves it true, which forces another pass with the list that setOrgList stored.
                ContactsUpdateServer.this.isChange = false;
                ContactsUpdateServer.this.startCommit(orgList);
                // The decision to stop is made under the server lock that startUpdateThread also
                // holds. A producer therefore sees either isRunning true, and its list is used by
                // the next pass, or false, and it starts a new thread.
                synchronized (ContactsUpdateServer.this){
                    again = ContactsUpdateServer.this.isChange;
                    if(!again){
                        isRunning = false;
                    }
                }
            }while (again);
            isRunning = false;
        }

        public void setOrgList(List<Organization> orgList){
            this.orgList = orgList;
        }
    }

    /**
     * Follows the same loop-and-handover pattern as UpdateThread, driven by isChangeContacts and
     * startUpdateContactsThread().
     */
    private class UpdateContactsThread extends Thread implements Runnable{
        public volatile boolean isRunning = true;
        private List<Object> contactsList = null;

        public UpdateContactsThread(List<Object> contactsList){
            this.contactsList = contactsList;
        }

        @Override
        public void run() {
            boolean again;
            do{
                ContactsUpdateServer.this.isChangeContacts = false;
                ContactsUpdateServer.this.startCommitContacts(contactsList);
                synchronized (ContactsUpdateServer.this){
                    again = ContactsUpdateServer.this.isChangeContacts;
                    if(!again){
                        isRunning = false;
                    }
                }
            }while (again);
            isRunning = false;
        }

        public void setContactsList(List<Object> contactsList){
            this.contactsList = contactsList;
        }
    }
}
