package com.galrazo.library.model;

import android.text.TextUtils;

/**
 * this is Contacts
 * 
 */
public class Contacts extends Organization implements Comparable<Object> {
	private static final long serialVersionUID = 1L;

	/**
	 * Values for the invisible field. Despite its name, that field holds VISIBLE (1) when the
	 * contact is shown and INVISIBLE (0) when hidden. Its default of 0 therefore means hidden.
	 */
	public static final int VISIBLE = 1;
	public static final int INVISIBLE = 0;

	public static final int VIBRATE_ENABLE = 1;
	public static final int VIBRATE_DISABLE = 0;

	public static final int RING_ENABLE = 1;
	public static final int RING_DISABLE = 0;

	/**
	 * Values for wxflag. The field starts at WXFLAG_DISABLE, and only the 21 and 31 argument
	 * constructors or setWxflag change it.
	 */
	public static final int WXFLAG_ENABLE = 1;
	public static final int WXFLAG_DISABLE = 0;

	public static final int UNDISTRUB_ENABLE = 1;
	public static final int UNDISTRUB_DISABLE = 0;

	/**
	 * Person-Person this is unique
	 */
	private String uid;
	/**
	 * department id
	 */
	private String oid;
	private String name;
	private String iconPath;

	private String mobileNum;

	/**
	 * work location
	 */
	private String address;
	/**
	 * work code
	 */
	private String employeeNum;
	/**
	 * telephone
	 */
	private String telephoneNum;

	/**
	 * extension number
	 */
	private String extensionNum;

	private String email;

	/**
	 * department index
	 */
	private String departmentNumber;
	/**
	 * post
	 */
	private String employeeType;
	/**
	 * business
	 */
	private String business;

	/**
	 * short index
	 */
	private String sipNum;

	/**
	 * sip short index
	 */
	private String shortNum;

	/**
	 * signature
	 */
	private String sign;

	/**
	 * Kept as a string. compareTo parses it as a decimal int and treats null or empty on this side
	 * as 0.
	 */
	private String sortlevel;

	/**
	 * short index
	 */
	private String centrexShortNum;

	/**
	 * Contacts initial
	 * Only store uppercase initials
	 */
	private String numNamePyInitial;
	private String namePyInitial;
	/**
	 * Contacts all
	 * Sorting with lowercase letters
	 */
	private String namePyAll;
	
    /**
     * wx flag
     */
	private int wxflag = 0;

	/**
	 * contact is or not visible
	 * 0:invisible 1:visible
	 */
	private int invisible = 0;

	/******************************** iconUrl iconUrl is head portrait url  *********************************/
	private String iconUrl;
	
	
	/**
	 * expand attr
	 */
	private String expandAttr1;
    private String expandAttr2;
    private String expandAttr3;
    private String expandAttr4;
    private String expandAttr5;
    private String expandAttr6;
    private String expandAttr7;
    private String expandAttr8;
    private String expandAttr9;
    private String expandAttr10;
    
    /**
     * Ten numbered extra attribute slots. setExpandAttrByExpandAttrId and
     * getExpandAttrByExpandAttrId reach the same fields by ids 1 to 10.
     */
    public String getExpandAttr1() {
        return this.expandAttr1;
    }
    public void  setExpandAttr1(String expandAttr1) {
        this.expandAttr1 = expandAttr1;
    }
    
    public String getExpandAttr2() {
        return this.expandAttr2;
    }
    
    public void setExpandAttr2(String expandAttr2){
        this.expandAttr2 = expandAttr2;    
    }
    
    public String getExpandAttr3() {
        return this.expandAttr3;
    }
    
    public void setExpandAttr3(String expandAttr3){
        this.expandAttr3 = expandAttr3;    
    }
    
    public String getExpandAttr4() {
        return this.expandAttr4;
    }
    
    public void setExpandAttr4(String expandAttr4){
        this.expandAttr4 = expandAttr4;
    }
    
    public String getExpandAttr5() {
        return this.expandAttr5;
    }
    
    public void setExpandAttr5(String expandAttr5){
        this.expandAttr5 = expandAttr5;
    }
    
    public String getExpandAttr6() {
        return this.expandAttr6;
    }
    
    public void setExpandAttr6(String expandAttr6){
        this.expandAttr6 = expandAttr6;
    }
    
    public String getExpandAttr7() {
        return this.expandAttr7;
    }
    
    public void setExpandAttr7(String expandAttr7){
        this.expandAttr7 = expandAttr7;
    }
    
    
    public String getExpandAttr8() {
        return this.expandAttr8;
    }
    
    public void setExpandAttr8(String expandAttr8){
        this.expandAttr8 = expandAttr8;
    }
    
    public String getExpandAttr9() {
        return this.expandAttr9;
    }
    public void setExpandAttr9(String expandAttr9){
        this.expandAttr9 = expandAttr9;
    }
    
    public String getExpandAttr10() {
        return this.expandAttr10;
    }
    
    public void setExpandAttr10(String expandAttr10){
        this.expandAttr10 = expandAttr10;
    }
	
	
	/**
	 * contact public constructor
	 */
	public Contacts() {
	}

	/**
	 * 
	 * @param name
	 *            contact name
	 */
	public Contacts(String name) {
		// No constructor sets the pinyin fields, and most leave sortlevel null. compareTo
		// therefore treats such contacts as level 0 and skips the name tiebreak until those fields
		// are set.
		super();
		this.name = name;
	}

	/**
	 * 
	 * @param uid
	 *            contact id
	 * @param iconPath
	 *            icon path
	 */
	public Contacts(String uid, String iconPath) {
		super();
		this.uid = uid;
		this.iconPath = iconPath;
	}

	/**
	 * 
	 * @param uid
	 *            contact id
	 * @param name
	 *            contact name
	 * @param iconPath
	 *            icon path
	 */
	public Contacts(String uid, String name, String iconPath) {
		super();
		this.uid = uid;
		this.name = name;
		this.iconPath = iconPath;
	}

	/**
	 * 
	 * @param uid
	 *            contact id
	 * @param name
	 *            contact name
	 * @param mobileNum
	 *            mobile phone
	 * @param departmentNumber
	 *            department index
	 */
	public Contacts(String uid, String name, String mobileNum,
			String departmentNumber) {
		super();
		this.uid = uid;
		this.name = name;
		this.mobileNum = mobileNum;
		this.departmentNumber = departmentNumber;
	}

	/**
	 * Person information
	 * 
	 * @param uid
	 *            contact id
	 * @param oid
	 *            department id
	 * @param name
	 *            contact name
	 * @param iconPath
	 *            icon path
	 * @param mobileNum
	 *            mobile phone
	 */
	public Contacts(String uid, String oid, String name, String iconPath,
			String mobileNum) {
		super();
		this.uid = uid;
		this.oid = oid;
		this.name = name;
		this.iconPath = iconPath;
		this.mobileNum = mobileNum;
	}

	/**
	 * Person information
	 * 
	 * @param uid
	 *            contact id
	 * @param oid
	 *            department id
	 * @param name
	 *            contact name
	 * @param iconPath
	 *            icon path
	 * @param mobileNum
	 *            mobile phone
	 * @param iconUrl
	 *            head portrait url
	 * @param version
	 *            update version
	 */
	public Contacts(String uid, String oid, String name, String iconPath,
			String mobileNum, String iconUrl, String version) {
		super();
		this.uid = uid;
		this.oid = oid;
		this.name = name;
		this.iconPath = iconPath;
		this.mobileNum = mobileNum;
		this.iconUrl = iconUrl;
		// Version is held by the superclass, so it goes through its setter rather than a field
		// declared here.
		setVersion(version);
	}

	/**
	 * 
	 * @param uid
	 *            contact id
	 * @param oid
	 *            department id
	 * @param name
	 *            contact name
	 * @param iconPath
	 *            icon path
	 * @param mobileNum
	 *            mobile phone
	 * @param address
	 *            work location
	 * @param employeeNum
	 *            work code
	 * @param telephoneNumber
	 *            telephone
	 * @param extensionNum
	 *            extension number
	 * @param email
	 *            email
	 * @param iconUrl
	 *            head portrait url
	 * @param version
	 *            update version
	 */
	public Contacts(String uid, String oid, String name, String iconPath,
			String mobileNum, String address, String employeeNum,
			String telephoneNumber, String extensionNum, String email,
			String iconUrl, String version) {
		super();
		this.uid = uid;
		this.oid = oid;
		this.name = name;
		this.iconPath = iconPath;
		this.mobileNum = mobileNum;
		this.address = address;
		this.employeeNum = employeeNum;
		this.telephoneNum = telephoneNumber;
		this.extensionNum = extensionNum;
		this.email = email;
		this.iconUrl = iconUrl;
		setVersion(version);
	}

	/**
	 * 
	 * @param uid
	 *            contact id
	 * @param oid
	 *            department id
	 * @param name
	 *            contact name
	 * @param iconPath
	 *            icon path
	 * @param mobileNum
	 *            mobile phone
	 * @param address
	 *            work location
	 * @param employeeNum
	 *            work code
	 * @param telephoneNumber
	 *            telephone
	 * @param extensionNum
	 *            extension number
	 * @param email
	 *            email
	 * @param departmentNumber
	 *            department index
	 * @param employeeType
	 *            post
	 * @param business
	 *            business
	 * @param sipNum
	 *            short index
	 * @param sign
	 *            signature
	 * @param iconUrl
	 *            head portrait url
	 * @param version
	 *            update version
	 */
	public Contacts(String uid, String oid, String name, String iconPath,
			String mobileNum, String address, String employeeNum,
			String telephoneNumber, String extensionNum, String email,
			String departmentNumber, String employeeType, String business,
			String sipNum, String sign, String iconUrl, String version) {
		super();
		this.uid = uid;
		this.oid = oid;
		this.name = name;
		this.iconPath = iconPath;
		this.mobileNum = mobileNum;
		this.address = address;
		this.employeeNum = employeeNum;
		this.telephoneNum = telephoneNumber;
		this.extensionNum = extensionNum;
		this.email = email;
		this.departmentNumber = departmentNumber;
		this.employeeType = employeeType;
		this.business = business;
		this.sipNum = sipNum;
		this.sign = sign;
		this.iconUrl = iconUrl;
		setVersion(version);
	}

	/**
	 * 
	 * @param uid
	 *            contact id
	 * @param oid
	 *            department id
	 * @param name
	 *            contact name
	 * @param iconPath
	 *            icon path
	 * @param mobileNum
	 *            mobile phone
	 * @param address
	 *            work location
	 * @param employeeNum
	 *            work code
	 * @param telephoneNumber
	 *            telephone
	 * @param extensionNum
	 *            extension number
	 * @param email
	 *            email
	 * @param departmentNumber
	 *            department index
	 * @param employeeType
	 *            post
	 * @param business
	 *            business
	 * @param sipNum
	 *            short index
	 * @param shortNum
	 *            sip short index
	 * @param sign
	 *            signature
	 * @param iconUrl
	 *            head portrait url
	 * @param version
	 *            update version
	 */
	public Contacts(String uid, String oid, String name, String iconPath,
			String mobileNum, String address, String employeeNum,
			String telephoneNumber, String extensionNum, String email,
			String departmentNumber, String employeeType, String business,
			String sipNum, String shortNum, String sign, String iconUrl,
			String version) {
		super();
		this.uid = uid;
		this.oid = oid;
		this.name = name;
		this.iconPath = iconPath;
		this.mobileNum = mobileNum;
		this.address = address;
		this.employeeNum = employeeNum;
		this.telephoneNum = telephoneNumber;
		this.extensionNum = extensionNum;
		this.email = email;
		this.departmentNumber = departmentNumber;
		this.employeeType = employeeType;
		this.business = business;
		this.sipNum = sipNum;
		this.shortNum = shortNum;
		this.sign = sign;
		this.iconUrl = iconUrl;
		setVersion(version);
	}

	/**
	 * 
	 * @param uid
	 *            contact id
	 * @param oid
	 *            department id
	 * @param name
	 *            contact name
	 * @param iconPath
	 *            icon path
	 * @param mobileNum
	 *            mobile phone
	 * @param address
	 *            work location
	 * @param employeeNum
	 *            work code
	 * @param telephoneNumber
	 *            telephone
	 * @param extensionNum
	 *            extension number
	 * @param email
	 *            email
	 * @param departmentNumber
	 *            department index
	 * @param employeeType
	 *            post
	 * @param business
	 *            business
	 * @param sipNum
	 *            short index
	 * @param shortNum
	 *            sip short index
	 * @param sign
	 *            signature
	 * @param sortlevel
	 *            sortlevel
	 * @param centrexShortNum
	 *            shortnum
	 * @param wxflag
	 *            wxflag                    
	 * @param iconUrl
	 *            head portrait url
	 * @param version
	 *            update version
	 */
	public Contacts(String uid, String oid, String name, String iconPath,
			String mobileNum, String address, String employeeNum,
			String telephoneNumber, String extensionNum, String email,
			String departmentNumber, String employeeType, String business,
			String sipNum, String shortNum, String sign, String sortlevel,
			String centrexShortNum, int wxflag, String iconUrl, String version) {
		super();
		this.uid = uid;
		this.oid = oid;
		this.name = name;
		this.iconPath = iconPath;
		this.mobileNum = mobileNum;
		this.address = address;
		this.employeeNum = employeeNum;
		this.telephoneNum = telephoneNumber;
		this.extensionNum = extensionNum;
		this.email = email;
		this.departmentNumber = departmentNumber;
		this.employeeType = employeeType;
		this.business = business;
		this.sipNum = sipNum;
		this.shortNum = shortNum;
		this.sign = sign;
		this.sortlevel = sortlevel;
		this.centrexShortNum = centrexShortNum;
		this.wxflag = wxflag;
		this.iconUrl = iconUrl;
		setVersion(version);

	}

	/**
	 * 
	 * @param uid
	 *            contact id
	 * @param oid
	 *            department id
	 * @param name
	 *            contact name
	 * @param iconPath
	 *            icon path
	 * @param mobileNum
	 *            mobile phone
	 * @param address
	 *            work location
	 * @param employeeNum
	 *            work code
	 * @param telephoneNumber
	 *            telephone
	 * @param extensionNum
	 *            extension number
	 * @param email
	 *            email
	 * @param departmentNumber
	 *            department index
	 * @param employeeType
	 *            post
	 * @param business
	 *            business
	 * @param sipNum
	 *            short index
	 * @param shortNum
	 *            sip short index
	 * @param sign
	 *            signature
	 * @param sortlevel
	 *            sortlevel
	 * @param centrexShortNum
	 *            shortnum
	 * @param wxflag
	 *            wxflag                    
	 * @param iconUrl
	 *            head portrait url
	 * @param version
	 *            update version
	 */
	public Contacts(String uid, String oid, String name, String iconPath,
			String mobileNum, String address, String employeeNum,
			String telephoneNumber, String extensionNum, String email,
			String departmentNumber, String employeeType, String business,
			String sipNum, String shortNum, String sign, String sortlevel,
			String centrexShortNum, int wxflag, String iconUrl, String version,
			String expandAttr1, String expandAttr2, String expandAttr3,
			String expandAttr4, String expandAttr5, String expandAttr6,
			String expandAttr7, String expandAttr8, String expandAttr9,
			String expandAttr10) {
		// Only constructor that fills the ten expand slots; every other constructor leaves them
		// null.
		super();
		this.uid = uid;
		this.oid = oid;
		this.name = name;
		this.iconPath = iconPath;
		this.mobileNum = mobileNum;
		this.address = address;
		this.employeeNum = employeeNum;
		this.telephoneNum = telephoneNumber;
		this.extensionNum = extensionNum;
		this.email = email;
		this.departmentNumber = departmentNumber;
		this.employeeType = employeeType;
		this.business = business;
		this.sipNum = sipNum;
		this.shortNum = shortNum;
		this.sign = sign;
		this.sortlevel = sortlevel;
		this.centrexShortNum = centrexShortNum;
		this.wxflag = wxflag;
		this.iconUrl = iconUrl;
		setVersion(version);
		this.expandAttr1 = expandAttr1;
        this.expandAttr2 = expandAttr2;
        this.expandAttr3 = expandAttr3;
        this.expandAttr4 = expandAttr4;
        this.expandAttr5 = expandAttr5;
        this.expandAttr6 = expandAttr6;
        this.expandAttr7 = expandAttr7;
        this.expandAttr8 = expandAttr8;
        this.expandAttr9 = expandAttr9;
        this.expandAttr10 = expandAttr10;

	}

	/**
	 * 
	 * @param uid
	 *            contact id
	 * @param oid
	 *            department id
	 * @param name
	 *            contact name
	 * @param iconPath
	 *            icon path
	 * @param mobileNum
	 *            mobile phone
	 * @param address
	 *            work location
	 * @param employeeNum
	 *            work code
	 * @param telephoneNumber
	 *            telephone
	 * @param extensionNum
	 *            extension number
	 * @param email
	 *            email
	 * @param departmentNumber
	 *            department index
	 * @param employeeType
	 *            post
	 * @param business
	 *            business
	 * @param sipNum
	 *            short index
	 * @param shortNum
	 *            sip short index
	 * @param sign
	 *            signature
	 * @param sortlevel
	 *            sortlevel
	 * @param iconUrl
	 *            head portrait url
	 * @param version
	 *            update version
	 */
	public Contacts(String uid, String oid, String name, String iconPath,
			String mobileNum, String address, String employeeNum,
			String telephoneNumber, String extensionNum, String email,
			String departmentNumber, String employeeType, String business,
			String sipNum, String shortNum, String sign, String sortlevel,
			String iconUrl, String version) {
		// Unlike the 21 argument form, this leaves centrexShortNum null and wxflag at
		// WXFLAG_DISABLE.
		super();
		this.uid = uid;
		this.oid = oid;
		this.name = name;
		this.iconPath = iconPath;
		this.mobileNum = mobileNum;
		this.address = address;
		this.employeeNum = employeeNum;
		this.telephoneNum = telephoneNumber;
		this.extensionNum = extensionNum;
		this.email = email;
		this.departmentNumber = departmentNumber;
		this.employeeType = employeeType;
		this.business = business;
		this.sipNum = sipNum;
		this.shortNum = shortNum;
		this.sign = sign;
		this.sortlevel = sortlevel;
		this.iconUrl = iconUrl;
		setVersion(version);
	}

	/**
	 * get Contact id (Person-Person this is unique)
	 * 
	 * @return contact id
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * set Contact id (Person-Person this is unique)
	 * 
	 * @param uid
	 *            contact id
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * this is department id
	 */
	@Override
	public String getOid() {
		// Reads and writes the oid field declared in this class, not any oid the superclass keeps.
		// getName and setName do the same with name.
		return oid;
	}

	/**
	 * this is department id
	 */
	@Override
	public void setOid(String oid) {
		this.oid = oid;
	}

	/**
	 * get contact name
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * set contact name
	 * 
	 * @param name
	 */
	@Override
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * get icon file path
	 * 
	 * @return icon file path
	 */
	public String getIconPath() {
		return iconPath;
	}

	/**
	 * 
	 * @param iconPath
	 *            icon file path
	 */
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	/**
	 * get mobile phone number
	 * 
	 * @return mobile phone number
	 */
	public String getMobileNum() {
		return mobileNum;
	}

	/**
	 * set mobile phone number
	 * 
	 * @param mobileNum
	 *            mobile phone number
	 */
	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}

	/**
	 * get contact deptartment index
	 * 
	 * @return deptartment index
	 */
	public String getDepartmentNumber() {
		return departmentNumber;
	}

	/**
	 * deptartment index
	 * 
	 * @param departmentNumber
	 *            departmentNumber
	 */
	public void setDepartmentNumber(String departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	/**
	 * get work location
	 * 
	 * @return address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * work location
	 * 
	 * @param address
	 *            address
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * post
	 * 
	 * @return post
	 */
	public String getEmployeeType() {
		return employeeType;
	}

	/**
	 * post
	 * 
	 * @param employeeType
	 *            post
	 */
	public void setEmployeeType(String employeeType) {
		this.employeeType = employeeType;
	}

	/**
	 * get work code
	 * 
	 * @return work code
	 */
	public String getEmployeeNum() {
		return employeeNum;
	}

	/**
	 * set work code
	 * 
	 * @param employeeNum
	 */
	public void setEmployeeNum(String employeeNum) {
		this.employeeNum = employeeNum;
	}

	/**
	 * business
	 * 
	 * @return business
	 */
	public String getBusiness() {
		return business;
	}

	/**
	 * business
	 * 
	 * @param business
	 *            business
	 */
	public void setBusiness(String business) {
		this.business = business;
	}

	/**
	 * Same field as getTelephoneNum. copyContactsAttr copies through this pair.
	 */
	public String getTelephoneNumber() {
		return telephoneNum;
	}

	public void setTelephoneNumber(String telephoneNumber) {
		this.telephoneNum = telephoneNumber;
	}

	/**
	 * extension number
	 * 
	 * @return extension number
	 */
	public String getExtensionNum() {
		return extensionNum;
	}

	/**
	 * extension number
	 * 
	 * @param extensionNum
	 *            extension number
	 */
	public void setExtensionNum(String extensionNum) {
		this.extensionNum = extensionNum;
	}

	/**
	 * set contact email
	 * 
	 * @param email
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * get contact email
	 * 
	 * @return email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * set sip index
	 * 
	 * @param sipNum
	 *            sipNum
	 */
	public void setSipNum(String sipNum) {
		this.sipNum = sipNum;
	}

	/**
	 * get sip index
	 * 
	 * @return sipNum
	 */
	public String getSipNum() {
		return sipNum;
	}

	/**
	 * set signature
	 * 
	 * @param sign
	 */
	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * get signature
	 * 
	 * @return contact signature
	 */
	public String getSign() {
		return sign;
	}

	/**
	 * short index
	 * 
	 * @return shortNum
	 */
	public String getShortNum() {
		return shortNum;
	}

	/**
	 * short index
	 * 
	 * @param shortNum
	 *            shortNum
	 */
	public void setShortNum(String shortNum) {
		this.shortNum = shortNum;
	}

	public String getSortlevel() {
		return sortlevel;
	}

	public void setSortlevel(String sortlevel) {
		this.sortlevel = sortlevel;
	}

	public String getCentrexShortNum() {
		return centrexShortNum;
	}

	public void setCentrexShortNum(String centrexShortNum) {
		this.centrexShortNum = centrexShortNum;
	}

	public String getNumNamePyInitial() {
		return numNamePyInitial;
	}

	public void setNumNamePyInitial(String numNamePyInitial) {
		this.numNamePyInitial = numNamePyInitial;
	}

	public String getNamePyInitial() {
		return namePyInitial;
	}

	public void setNamePyInitial(String namePyInitial) {
		this.namePyInitial = namePyInitial;
	}

	public String getNamePyAll() {
		return namePyAll;
	}

	public void setNamePyAll(String namePyAll) {
		this.namePyAll = namePyAll;
	}

	/**
	 * Alias of getTelephoneNumber over the same telephoneNum field.
	 */
	public String getTelephoneNum() {
		return telephoneNum;
	}

	public void setTelephoneNum(String telephoneNum) {
		this.telephoneNum = telephoneNum;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * Orders ascending by sortlevel read as an int. At equal level, when both contacts have
	 * namePyAll, it breaks the tie on pinyin ignoring case, ascending like the levels, so "li"
	 * sorts before "zhang". Anything that is not a Contacts, and any
	 * level that fails to parse, compares as equal (0).
	 */
	@Override
	public int compareTo(Object another) {
		int ret = 0;

		if (another instanceof Contacts) {
			Contacts anoContacts = (Contacts) another;
			try {
				// Writes "0" back into this contact's own field, so calling compareTo can change
				// the object. The other side is defaulted below without being written back.
				if (null == sortlevel || sortlevel.equals("")) {
					sortlevel = "0";
				}

				int selfSortLevel = Integer.parseInt(sortlevel);
				// A null or empty level on the other side also counts as 0. A non-numeric level
				// throws NumberFormatException before ret is assigned, so the pair compares as 0.
				String anoLevel = anoContacts.getSortlevel();
				int anoSortLevel = (null == anoLevel || anoLevel.equals("")) ? 0
						: Integer.parseInt(anoLevel);
				// Levels 3 and 5 give 3 - 5 = -2, so this contact sorts first.
				ret = selfSortLevel - anoSortLevel;
				// If either pinyin string is null or empty, contacts at the same level stay equal
				// (0).
				if (ret == 0 && !TextUtils.isEmpty(namePyAll)
						&& !TextUtils.isEmpty(anoContacts.getNamePyAll())) {
					ret = namePyAll.compareToIgnoreCase(
							anoContacts.getNamePyAll());
				}

			} catch (NumberFormatException ex) {
			}
		}
		return ret;
	}

	@Override
	public Object clone() {
		return super.clone();
	}

	/**
	 * get wxflag
	 * 
	 * @return wxflag
	 */
	public int getWxflag() {
		return wxflag;
	}

	/**
	 * set wxflag
	 * 
	 */
	public void setWxflag(int wxflag) {
		this.wxflag = wxflag;
	}

	/**
	 * contact is visble or inVisble
	 * 
	 * @return int invisble
	 */
	public int getInvisible() {
		return invisible;
	}

	/**
	 * set contact is invisble
	 */
	public void setInvisible(int invisible) {
		this.invisible = invisible;
	}

	/**
	 * copy the value of contact to adapter contact attributes
	 * 
	 * @param oldContact
	 *            :adapter contact attr
	 * @param newContact
	 *            :contact after sync
	 */
	public static void copyContactsAttr(Contacts newContact, Contacts oldContact) {
		// Copies from the first argument into the second and does nothing when either is null. uid
		// is not copied, so the target keeps its identity. Every other listed field is
		// overwritten, null values included.
		if (newContact != null && oldContact != null) {
			oldContact.setOid(newContact.getOid());
			oldContact.setName(newContact.getName());
			oldContact.setIconPath(newContact.getIconPath());
			oldContact.setMobileNum(newContact.getMobileNum());
			oldContact.setAddress(newContact.getAddress());
			oldContact.setEmployeeNum(newContact.getEmployeeNum());
			oldContact.setTelephoneNumber(newContact.getTelephoneNumber());
			oldContact.setExtensionNum(newContact.getExtensionNum());
			oldContact.setShortNum(newContact.getShortNum());
			oldContact.setEmail(newContact.getEmail());
			oldContact.setDepartmentNumber(newContact.getDepartmentNumber());
			oldContact.setEmployeeType(newContact.getEmployeeType());
			oldContact.setBusiness(newContact.getBusiness());
			oldContact.setSipNum(newContact.getSipNum());
			oldContact.setSign(newContact.getSign());
			oldContact.setSortlevel(newContact.getSortlevel());
			oldContact.setCentrexShortNum(newContact.getCentrexShortNum());
			oldContact.setNumNamePyInitial(newContact.getNumNamePyInitial());
			oldContact.setNamePyInitial(newContact.getNamePyInitial());
			oldContact.setNamePyAll(newContact.getNamePyAll());
			oldContact.setWxflag(newContact.getWxflag());
			// version and modifyTime are kept by the superclass and are carried over as well.
			oldContact.setVersion(newContact.getVersion());
			oldContact.setModifyTime(newContact.getModifyTime());
			oldContact.setIconUrl(newContact.getIconUrl());
			oldContact.setInvisible(newContact.getInvisible());
			
			oldContact.setExpandAttr1(newContact.getExpandAttr1());
            oldContact.setExpandAttr2(newContact.getExpandAttr2());
            oldContact.setExpandAttr3(newContact.getExpandAttr3());
            oldContact.setExpandAttr4(newContact.getExpandAttr4());
            oldContact.setExpandAttr5(newContact.getExpandAttr5());
            oldContact.setExpandAttr6(newContact.getExpandAttr6());
            oldContact.setExpandAttr7(newContact.getExpandAttr7());
            oldContact.setExpandAttr8(newContact.getExpandAttr8());
            oldContact.setExpandAttr9(newContact.getExpandAttr9());
            oldContact.setExpandAttr10(newContact.getExpandAttr10());
			
		}
	}
	
	/**
	 * Ids 1 to 10 select expandAttr1 to expandAttr10. Any other id, including 0, is ignored
	 * without error.
	 */
	public void setExpandAttrByExpandAttrId(int expandAttrId, String contactsExpandAttrValue){
	    
	    switch (expandAttrId) {
        case 1:
            this.expandAttr1 = contactsExpandAttrValue;
            break;
        case 2: 
            this.expandAttr2 = contactsExpandAttrValue;
            break;
        case 3: 
            this.expandAttr3 = contactsExpandAttrValue;
            break;
        case 4: 
            this.expandAttr4 = contactsExpandAttrValue;
            break;
        case 5: 
            this.expandAttr5 = contactsExpandAttrValue;
            break;
        case 6: 
            this.expandAttr6 = contactsExpandAttrValue;
            break;
        case 7: 
            this.expandAttr7 = contactsExpandAttrValue;
            break;
        case 8: 
            this.expandAttr8 = contactsExpandAttrValue;
            break;
        case 9: 
            this.expandAttr9 = contactsExpandAttrValue;
            break;
        case 10: 
            this.expandAttr10 = contactsExpandAttrValue;
            break;
        default :
            break;
        }
	    
	}
	
	/**
	 * Returns null both for an id outside 1 to 10 and for an unset slot, so the two cases look the
	 * same to the caller.
	 */
	public String getExpandAttrByExpandAttrId(int expandAttrId){
	    String attrValue = null;
	    
	    switch (expandAttrId) {
        case 1:
            attrValue =  this.expandAttr1;
            break;
        case 2: 
            attrValue =  this.expandAttr2;
            break;
        case 3: 
            attrValue =  this.expandAttr3;
            break;
        case 4: 
            attrValue =  this.expandAttr4;
            break;
        case 5: 
            attrValue =  this.expandAttr5;
            break;
        case 6: 
            attrValue =  this.expandAttr6;
            break;
        case 7: 
            attrValue =  this.expandAttr7;
            break;
        case 8: 
            attrValue =  this.expandAttr8;
            break;
        case 9: 
            attrValue =  this.expandAttr9;
            break;
        case 10: 
            attrValue =  this.expandAttr10;
            break;
        default :
            break;
        }
	    
	    return attrValue;
	    
	}
	/**
	 * get ceratin attr of contacts value 
	 * @param key
	 * @return
	 */
	public String getAttrValueByKey(String key){
        // Keys must match exactly and are case-sensitive. A null, empty or unknown key yields
        // null, as does a known key whose field is unset. sipNum, iconPath, wxflag, invisible and
        // the expand slots have no key here.
        String attrValue = null;
        
        if(!TextUtils.isEmpty(key)){
            if(key.equals("membername")){
                attrValue = this.name;
            }
            else if(key.equals("description")){
                // description and version come from the superclass getters.
                attrValue = this.getDescription();
            }
            else if(key.equals("mobile")){
                // mobileNum column
                attrValue = this.mobileNum;
            }
            else if(key.equals("workaddress")){
                attrValue = this.address;
            }
            else if(key.equals("employeenum")){
                attrValue = this.employeeNum;
            }
            else if(key.equals("telephonenumber")){
                // telephoneNum column
                attrValue = this.telephoneNum;
            }
            else if(key.equals("extensionnumber")){
                attrValue = this.extensionNum;
            }
            else if(key.equals("mail")){
                attrValue = this.email;
            }
            else if(key.equals("departmentnumber")){
                attrValue = this.departmentNumber;
            }
            else if(key.equals("employeetype")){
                attrValue = this.employeeType;
            }
            else if(key.equals("business")){
                attrValue = this.business;
            }
            else if(key.equals("cornet")){
                // The key "cornet" reads centrexShortNum, not shortNum.
                attrValue = this.centrexShortNum;
            }
            else if(key.equals("sipnumber")){
                // The sipNum field is reachable by no key; "sipnumber" returns shortNum.
                attrValue = this.shortNum; // column name is shortNum
            }
            else if(key.equals("signature")){
                attrValue = this.sign;
            }
            else if(key.equals("sortlevel")){
                attrValue = this.sortlevel;
            }
            else if(key.equals("nodeversion")){
                attrValue = this.getVersion();
            }
            else if(key.equals("imgurl")){
                // iconUrl column
                attrValue = this.iconUrl;
            }
        }
        
        return attrValue;
    }
	
}
