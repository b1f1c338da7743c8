/*
 * Registers the program's shareware modules with a remote registration web service and copies the
 * results into the local registration records. Each web operation builds a query URL from the
 * stored email, the BCrypt password hash and platform data, fetches the reply with an HTTP GET and
 * passes it to importXML. importXML resets errorV and emailObject, can rebuild productNumberV, and
 * refills them from the reply's email, billing, productnumber, computer and error tags. Callers
 * check isError/getErrors after each call. registerProductNumber relies on this order: list the
 * account, list the product numbers, register the computer on the web, and only then update and
 * save the local records.
 */
package hu.lanroto.reg;

import hu.lanroto.R;
import hu.lanroto.module.MyModule;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyHomePageUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.prgutil.SpecUtil;
import org.mindrot.jbcrypt.BCrypt;
import hu.lanroto.util.MyHTMLParser;
import hu.lanroto.util.MyHtmlElement;
import hu.lanroto.util.MyStopInterface;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyUtilBase;
import hu.lanroto.util.MyVector;

/**
 * Each web call overwrites the public fields below, so what they hold is only the result of the
 * most recent call on this instance.
 */
public class MyRegWeb {

	/**
	 * Messages from the last importXML; isError is true whenever this is non-empty. importXML
	 * replaces it with a new vector instead of clearing it.
	 */
	public MyVector errorV = new MyVector(1);
	public String email;
	/**
	 * BCrypt hash of the account password, sent as the credential in every request; registerUser
	 * can replace it.
	 */
	public String pwbc;
	public String fullname;
	/**
	 * Account and billing data from the last reply's email and billing tags. It is null after any
	 * import whose reply has no email tag, and registerBilling reads its fields.
	 */
	public MyRegWebEmail emailObject;
	/**
	 * Product numbers from the last import run with importListAllUsers true, or null before any
	 * such import. registerProductNumber lists them only when this is null or empty.
	 */
	public MyVector productNumberV;
	/**
	 * Optional progress sink; when null, no progress messages are sent.
	 */
	public MyStopInterface stopInterface;
	
	/**
	 * Nulls are turned into "" so the later isEmpty checks and URL encoding always get a string.
	 */
	public MyRegWeb(String email_, String pwbc_, String fullname_) {
		if (pwbc_ == null) pwbc_ = "";
		if (fullname_ == null) fullname_ = "";
		if (email_ == null) email_ = "";
		
		email = email_;
		pwbc = pwbc_;
		fullname = fullname_;
	}
	
	/**
	 * Builds an instance whose credentials come from the stored system-data properties.
	 */
	public static MyRegWeb getDefRegWeb() throws Throwable {
		MyRegWeb r = new MyRegWeb("","","");
		fillDef(r);
		return r;
	}
	
	/**
	 * Copies the stored email, password hash and user name into reg; a missing property becomes
	 * "".
	 */
	public static void fillDef(MyRegWeb reg) throws Throwable {
		String email = AppUtil.getSysDataDb().getProperty("USEREMAIL");
		String pwbc = AppUtil.getSysDataDb().getProperty("USERPWBC");
		String fullname = AppUtil.getSysDataDb().getProperty("USERNAME");
			
		if (pwbc == null) pwbc = "";
		if (fullname == null) fullname = "";
		if (email == null) email = "";
		
		reg.email = email;
		reg.pwbc = pwbc;
		reg.fullname = fullname;
	}

	
	/**
	 * Reverses getEncryptedEmailPassword with the same key string. importXML uses it on the
	 * password attribute of an email tag.
	 */
	public static String getDecryptedEmailPassword(String encrypted_password) {
		String p = MyUtilBase.encryptedBase64StringToString(encrypted_password, getEmailPasswordPw() );
		return p;
	}

	/**
	 * Reversible encryption keyed by getEmailPasswordPw. It is used for the pw and newpw URL
	 * parameters, which the server receives alongside the BCrypt hash.
	 */
	public static String getEncryptedEmailPassword(String password) {
		String enc = MyUtilBase.stringToEncryptedBase64String(password, getEmailPasswordPw() );
		return enc;
	}
	
	/**
	 * One-way hash with a fresh salt, so two calls with the same password return different
	 * strings. Compare with BCrypt.checkpw, never with equals.
	 */
	public static String getBCryptHashedEmailPassword(String password) {
		String hashed = BCrypt.hashpw(password, BCrypt.gensalt());
		return hashed;
	}	

	/**
	 * Key string shared by the encrypt and decrypt helpers above. Changing it stops earlier
	 * encrypted values from decrypting.
	 */
	public static String getEmailPasswordPw() {
		return "EMAIL_PASSWORD_KEY_PLACEHOLDER";
	}

    /**
     * A null filter makes every shareware type eligible.
     */
    public MyVector registerAll() throws Throwable {
    	return registerSharewareTypes(null);
    }
    
    /**
     * Returns null when the email is empty, when listing fails, or when any registration fails.
     * Otherwise it returns the SharewareTypes of each registration made, which can include the
     * same product number more than once.
     */
    public MyVector registerSharewareTypes(MyVector sharewareTypeV) throws Throwable {
		MyVector resultSharewareTypeV = new MyVector();

		if (MyUtil.isEmpty(email)) return null;
		
		// Refreshes productNumberV from the server; on an error the message is shown and nothing
		// is registered.
		listProductNumbers();
		if (this.isError()) {
			MyUtil.msgError(this.getErrors());
			return null;
		}
		
		MyVector recordV = MyRegUtil.getInstalledRecords();
		MyVector productNumberV = this.productNumberV;
		
		// 1. erre gepre regisztralhato
		// 2. nemingyenes (csomaggal)
		// 3. nemingyenes
		// 4. lejarati datummal rendelkezo
		for(int step = 1; step <= 4; step++) {	
			// The four passes visit the same list in priority order, and a product number meeting
			// several step conditions is visited again in each matching pass. The progress message
			// below is sent once per product number per pass.
			for(int i=0;i<productNumberV.size();i++) {
				MyRegWebProductNumber wpn = (MyRegWebProductNumber) productNumberV.get(i);
				MyRegWebProductNumber.SharewareTypes sharewareTypes = wpn.getSharewareTypes();
				
				MyStopInterface xstopInterface = stopInterface;
				if (xstopInterface!=null) xstopInterface.displayMessage("registerAll", wpn.productnumber, "", null);
				
				// lejart productnumber-re nem regisztralok
				if (wpn.expirationDate!=null) {
					// getOnlyDate drops the time, so a product expiring today still counts. For
					// example, today the 10th and expiration the 9th gives compare > 0, and the
					// product is skipped.
					if ( MyUtil.compare(MyUtil.getOnlyDate(MyUtil.getTodayNow()), wpn.expirationDate)>0 ) continue;	// today > expirationDate	
					if (wpn.requestDate!=null) {
						// A request made after the expiration date also makes the product number
						// unusable here.
						if ( MyUtil.compare(MyUtil.getOnlyDate(wpn.requestDate), wpn.expirationDate)>0 ) continue;	// requestDate > expirationDate
					}
					
				}
				
				
				boolean submit = false;
				if (step==1) { 
					// Step 1 takes only non-expiring product numbers already tied to this
					// computer, whatever their free license count.
					submit = wpn.isThisCoumputer() && wpn.expirationDate==null;
				}else
				if (step==2) {
					// Step 2 prefers bundles covering at least two shareware types that still have
					// a free license.
					if (sharewareTypes.sharewareTypeV.size()>=2 && wpn.getAvailableLicenseNumber() > 0 && wpn.expirationDate==null) submit = true;
				}else
				if (step==3) {
					// Step 3 accepts any non-expiring product number with a free license, so
					// bundles from step 2 qualify again here.
					if (wpn.getAvailableLicenseNumber() > 0 && wpn.expirationDate==null) submit = true;
				}else
				if (step==4) {
					// Step 4 takes only expiring product numbers and ignores the license count.
					if (wpn.expirationDate!=null) submit = true;
				}
				
				if (submit==false) continue;
					
				
				// Set by any installed record of one of this product's types, whether registered
				// or not, because it is set before the already-registered skip.
				boolean existsRegistered = false;
				for(int k=0;k<recordV.size();k++) {
					MyRegRecord r = (MyRegRecord) recordV.get(k);
					
					if (existsRegistered == false)
					if ( sharewareTypes.sharewareTypeV.contains(r.shareware) ) {
						existsRegistered = true;
					}	
					
					// a mar regisztralt rekordot kihagyjuk
					if ( MyRegUtil.getMyReg().isRegistered(r) && r.needReregister == false) continue;
				
					// The record must match both the product's types and the caller's filter.
					// registerProductNumber then registers every type of the product number, not
					// just r.shareware.
					if ( sharewareTypes.sharewareTypeV.contains(r.shareware)  &&
						( sharewareTypeV==null || sharewareTypeV.contains(r.shareware)) ) {
						// One failed registration aborts the whole run with null. Registrations
						// already saved in earlier iterations stay in place.
						if (registerProductNumber(wpn.productnumber) == false) return null;
						resultSharewareTypeV.add(sharewareTypes);
					}
				}
								
				// Fallback when no installed record matches: register only if at least one of the
				// product's types is not yet registered.
				if (existsRegistered == false && sharewareTypes.sharewareTypeV.size()!=0) {
						boolean noregistered = false;
						for(int z=0;z<sharewareTypes.sharewareTypeV.size();z++) {
							String shareware = (String) sharewareTypes.sharewareTypeV.get(z);
							
							if ( MyRegUtil.getMyReg().isRegisteredByShareware(shareware) ) continue;
							noregistered = true;
							break;
						}
						
						// Every type of this product number is already registered locally, so it
						// is skipped.
						if (noregistered == false) continue;
						
						noregistered = false;
						// With a filter, at least one of the product's types must be in it;
						// without one, the product qualifies.
						if (sharewareTypeV!= null) {
							for(int z=0;z<sharewareTypes.sharewareTypeV.size();z++) {
								String shareware = (String) sharewareTypes.sharewareTypeV.get(z);
								
								if ( sharewareTypeV.contains(shareware) == false) continue;
								noregistered = true;
								break;
							}	
						}else{
							noregistered = true;
						}
						
						if (noregistered == true) {
							if (registerProductNumber(wpn.productnumber)==false) return null;
							resultSharewareTypeV.add(sharewareTypes);
						}
				}
			}
		}	

	    return resultSharewareTypeV;
    }
    
    /**
     * Collects the shareware type of each installed record that is unregistered or needs
     * reregistering, when some listed product number covers it but none of those has a free
     * license. Types no product number covers are left out. It reads productNumberV as an earlier
     * listing left it.
     */
    public MyVector getModulesWithoutEnoughLicenses() throws Throwable {
		MyVector resultModulesV = new MyVector(); 
		
		if (MyUtil.isEmpty(email)) return null;
		
		MyVector recordV = MyRegUtil.getInstalledRecords();

		for(int i=0;i<recordV.size();i++) {
			MyRegRecord r = (MyRegRecord) recordV.get(i);
			
			if ( MyRegUtil.getMyReg().isRegistered(r) && r.needReregister==false ) continue;
			
			boolean ok = false;
			boolean availableLicense = false;
			for(int k=0;k<productNumberV.size();k++) {
				MyRegWebProductNumber wpn = (MyRegWebProductNumber) productNumberV.get(k);
				
				MyRegWebProductNumber.SharewareTypes sharewareTypes = wpn.getSharewareTypes();

				if(sharewareTypes.sharewareTypeV.contains(r.shareware) == false) continue;
				
				ok = true;
				if (wpn.getAvailableLicenseNumber() > 0 ) {
					availableLicense = true;
					break;
				}	
			}	
			
			if (ok==true && availableLicense==false) {
				// addUnique keeps each shareware type once even if several records share it.
				resultModulesV.addUnique(r.shareware);
			}
		}
		

		return resultModulesV;
	}    
    
    /**
     * "ANDROID" on Android, otherwise "PC".
     */
    public static String getPlatformStr() {
    	String s = "PC";
    	
    	if (MyUtil.isAndroid()) s = "ANDROID";
    	
    	return s;
    }
    
    /**
     * oldpwnotbc is the current plain password and pw an optional new one. The new hash is
     * computed before the request but is stored in this.pwbc only after a reply without errors, so
     * a failed change keeps the old credential.
     */
    public void registerUser(String productnumber, String oldpwnotbc, String pw) throws Throwable {
		
		if (MyUtil.isEmpty(email)) return;
		
		String pwbc = "";
		
		if (!MyUtil.isEmpty(pw)) pwbc = getBCryptHashedEmailPassword(pw);
    	
        // When there is no stored hash, or it does not match the typed current password, the hash
        // is rebuilt from the typed one so the request carries a matching pair.
        if ( !MyUtil.isEmpty(oldpwnotbc) && (
        		 MyUtil.isEmpty(this.pwbc) || !BCrypt.checkpw(oldpwnotbc, this.pwbc)	) 
        	)	this.pwbc = getBCryptHashedEmailPassword(oldpwnotbc);
		
		String hostlanguage = MyLanguageUtil.getLocaleLanguage();
		
		// Every request uses the same base page and differs only in the operation and parameters;
		// each value is URL-encoded.
		String homepage = MyHomePageUtil.getMyRegHomePage() + "/";
		String pageurl = homepage + "index.php?option=com_mzscontent&tmpl=component&code=prgreg";
		String regweb_url = pageurl + "&operation=REG_USER";
			regweb_url += "&listcode=" + MyUtil.getURLEncoded(productnumber);
			regweb_url += "&fullname=" + MyUtil.getURLEncoded(fullname);
			regweb_url += "&hostlanguage=" + MyUtil.getURLEncoded(hostlanguage);
			regweb_url += "&email=" + MyUtil.getURLEncoded(email);
			regweb_url += "&pw=" + MyUtil.getURLEncoded(getEncryptedEmailPassword(oldpwnotbc));
			regweb_url += "&pwbc=" + MyUtil.getURLEncoded(this.pwbc);
			if (!MyUtil.isEmpty(pw)) {
				regweb_url += "&newpw=" + MyUtil.getURLEncoded(getEncryptedEmailPassword(pw));	
				regweb_url += "&newpwbc=" + MyUtil.getURLEncoded(pwbc);
			}	
				
			regweb_url += "&language=" + MyUtil.getURLEncoded(MyLanguageUtil.getCurLanguageCode());
			regweb_url += "&platform=" + MyUtil.getURLEncoded(getPlatformStr());
			regweb_url += "&program_type=" + MyUtil.getURLEncoded(AppUtil.getProgramType());
		
		// Datas
		String data = MyUtil.getHttpUrlData(regweb_url);
		// importListAllUsers is false, so the cached product number list is kept.
		importXML(data, false);
		
		if (!MyUtil.isEmpty(pw) && !isError()) this.pwbc = pwbc;
	}	
    
    /**
     * Reads the billing fields from emailObject, so a prior import whose reply held an email tag
     * (for example listEmail) must have filled it.
     */
    public void registerBilling() throws Throwable {
		if (MyUtil.isEmpty(email)) return;

		String homepage = MyHomePageUtil.getMyRegHomePage() + "/";
		String pageurl = homepage + "index.php?option=com_mzscontent&tmpl=component&code=prgreg";
		String regweb_url = pageurl + "&operation=REG_BILLING";
			regweb_url += "&countrycode=" + MyUtil.getURLEncoded(this.emailObject.countrycode);
			regweb_url += "&city=" + MyUtil.getURLEncoded(this.emailObject.city);
			regweb_url += "&address_1=" + MyUtil.getURLEncoded(this.emailObject.address_1);
			regweb_url += "&address_2=" + MyUtil.getURLEncoded(this.emailObject.address_2);
			regweb_url += "&zip=" + MyUtil.getURLEncoded(this.emailObject.zip);
			regweb_url += "&company=" + MyUtil.getURLEncoded(this.emailObject.company);
			regweb_url += "&taxnumber=" + MyUtil.getURLEncoded(this.emailObject.taxnumber);

			regweb_url += "&email=" + MyUtil.getURLEncoded(email);
			
			regweb_url += "&pwbc=" + MyUtil.getURLEncoded(this.pwbc);
				
			regweb_url += "&language=" + MyUtil.getURLEncoded(MyLanguageUtil.getCurLanguageCode());
			regweb_url += "&platform=" + MyUtil.getURLEncoded(getPlatformStr());
			regweb_url += "&programversion=" + MyUtil.getURLEncoded("13.3.0");
			regweb_url += "&program_type=" + MyUtil.getURLEncoded(AppUtil.getProgramType());
		
		// Datas
		String data = MyUtil.getHttpUrlData(regweb_url);
		importXML(data, false);
	}	
    
    /**
     * Registers without asking for a change of owner.
     */
    public boolean registerProductNumber(String productnumber) throws Throwable {	
    	return registerProductNumber(productnumber, false);
    }
    
	/**
	 * Returns false after showing a message when the email is empty, the account or product
	 * listing fails, the product number has expired, or the web registration fails. Local records
	 * change only after the web step succeeded.
	 */
	public boolean registerProductNumber(String productnumber, boolean by_license) throws Throwable {
		if (MyUtil.isEmpty(email)) {
			MyUtil.msgError( MyUtil.fordit(R.string.You_must_fill_in_the_email_field_) );
			return false;	
		}
		
		// Checks the account on the server; this import leaves productNumberV untouched.
		listEmail();
		if (this.isError()) {
			MyUtil.msgError(this.getErrors());
			return false;
		}
		
		if (productNumberV==null || productNumberV.size()==0) {
			listProductNumbers();
			if (this.isError()) {
				MyUtil.msgError(this.getErrors());
				return false;
			}
		}
		
		// wpn is null when the product number is not in the list. Then the expiry checks are
		// skipped and the local records get no salesperson or expiry data.
		MyRegWebProductNumber wpn = getProductNumber(productnumber);
		if (wpn!=null && wpn.expirationDate!=null) {
			// An expired product number returns false without putting anything into errorV or
			// showing a message.
			if ( MyUtil.compare(MyUtil.getOnlyDate(MyUtil.getTodayNow()), wpn.expirationDate)>0 ) return false;	// today > expirationDate	
			if (wpn.requestDate!=null) {
				if ( MyUtil.compare(MyUtil.getOnlyDate(wpn.requestDate), wpn.expirationDate)>0 ) return false;	// requestDate > expirationDate
			}
		}	
		
		registerProductNumberInWeb(productnumber, by_license);
		if (this.isError()) {
			MyUtil.msgError(this.getErrors());
			return false;
		}

		// The boolean result is not used; success is decided by the web step above.
		registerProductNumberInDatabase(productnumber, email, fullname, wpn);

		MyRegUtil.getMyReg().saveRecordsIfChanged();
		MyRegUtil.getMyReg().saveRecordsForAllUsers();
		
		return true;
	}	
	
	/**
	 * For each shareware type derived from the product number string, fetches its local record and
	 * either turns it into a time-limited one or binds it to this user and host, then saves it.
	 * Returns true when at least one type was processed, and false only when the product number
	 * yields no types.
	 */
	private static boolean registerProductNumberInDatabase(String productnumber, String email, String name, MyRegWebProductNumber wpn) throws Throwable {		
		String host = MyUtil.getHostName(); if (host==null) host="";
		host = host.trim();
		
		MyRegWebProductNumber.SharewareTypes sharewareTypes = MyRegWebProductNumber.getSharewareTypes(productnumber);
		
		boolean payd = false;
		for(int i=0;i<sharewareTypes.sharewareTypeV.size();i++) {
			String shareware = (String) sharewareTypes.sharewareTypeV.get(i);
			
			MyRegRecord r = MyRegUtil.getMyReg().getRecord( shareware, true);
			
		    // days restarts from startDays but is at least 1, and missing dates default to now so
		    // later date maths has values.
		    r.days = r.startDays;
		    if (r.days <= 0) r.days=1;
		    if (r.maxDate == null) r.maxDate = MyUtil.getTodayNow();
		    if (r.lastDate == null) r.lastDate = MyUtil.getTodayNow();
		
		    if (wpn!=null && wpn.expirationDate!=null) {
		    	
		    	// The +1 makes the expiration day itself count: expiration today gives a
		    	// difference of 0 and 1 remaining day. A negative count is clamped to 0.
		    	int maradekNapDb = MyUtil.getDateDiffInDay(MyUtil.getOnlyDate(MyUtil.getTodayNow()), wpn.expirationDate) +1;
		    	if (maradekNapDb<0) maradekNapDb = 0;
		    	
		    	// A time-limited record keeps no owner or host, so it stays usable until
		    	// expirationDate without being tied to this machine.
		    	r.productNumber = "";
		    	r.userName = "";
		    	r.userEmail = "";
		    	r.suspended = false;
		    	r.host1 = "";
		    	r.host2 = "";
		    	r.startDays = maradekNapDb;
		    	r.days = maradekNapDb;
		    	
		    	r.salesperson = wpn.salesperson;
		    	r.string1Str = wpn.string1Str;
		    	r.expirationDate = wpn.expirationDate;
		    }else{
		    
		    	// A non-expiring registration binds the record to this user and both host names
		    	// and clears the reregister flag.
		    	r.productNumber = productnumber;
		    	r.userName = name;
		    	r.userEmail = email;
		    	r.suspended = false;
		    	r.host1 = MyUtil.getHostName();
		    	r.host2 = MyUtil.getHostName2();
		    	r.needReregister = false;
		    			    	
		    	if (wpn!=null) {
		    		r.salesperson = wpn.salesperson;
		    		r.string1Str = wpn.string1Str;
		    		r.expirationDate = wpn.expirationDate;
		    	}	
		    }
		    
		    
		    MyRegUtil.getMyReg().updateRecord(r);
		    MyRegUtil.getMyReg().saveRecordsIfChanged();
		    
		    // Registering the main program's own type switches the program into shareware
		    // registration mode.
		    if (r.shareware.equals(MyModule.getPrgSharewareType())) {
				MyRegUtil.setPrgRegModeShareware();
			}
		    
	    	payd = true;
		}  
		
		return payd; 
	}
	
	/**
	 * Asks the server to add this computer to the product number. The identity sent is read from
	 * this machine, not taken from the caller.
	 */
	private void registerProductNumberInWeb(String productnumber, boolean by_license) throws Throwable	{
		if (MyUtil.isEmpty(email)) return;
		
		String COMPUTER = MyUtil.getComputerName();
		String COMPUTERCHECKSUM = MyRegUtil.getComputerCheckSumStr();
		String HOST1 = MyUtil.getHostName();
		String HOST2 = MyUtil.getHostName2();
		String OSSYSTEM = SpecUtil.getOSName() + " " + SpecUtil.getOSVersion();
		
		String aCOMPUTER = COMPUTER;
		String aCOMPUTERCHECKSUM = COMPUTERCHECKSUM;
		String aOS = OSSYSTEM;
		String aHOST1 = HOST1;
		String aHOST2 = HOST2;
		
		String homepage = MyHomePageUtil.getMyRegHomePage() + "/";
		String pageurl = homepage + "index.php?option=com_mzscontent&tmpl=component&code=prgreg";
		String regweb_url = pageurl + "&operation=REG_ADD_COMPUTER";
		regweb_url += "&productnumber=" + MyUtil.getURLEncoded(productnumber);
		regweb_url += "&computer=" + MyUtil.getURLEncoded(aCOMPUTER);
		regweb_url += "&computerchecksum=" + MyUtil.getURLEncoded(aCOMPUTERCHECKSUM);
		regweb_url += "&host1=" + MyUtil.getURLEncoded(aHOST1);
		regweb_url += "&host2=" + MyUtil.getURLEncoded(aHOST2);
		regweb_url += "&ossystem=" + MyUtil.getURLEncoded(aOS);
		regweb_url += "&email=" + MyUtil.getURLEncoded(email);
		regweb_url += "&pwbc=" + MyUtil.getURLEncoded(this.pwbc);
		regweb_url += "&language=" + MyUtil.getURLEncoded(MyLanguageUtil.getCurLanguageCode());
		regweb_url += "&platform=" + MyUtil.getURLEncoded(getPlatformStr());
		regweb_url += "&program_type=" + MyUtil.getURLEncoded(AppUtil.getProgramType());
		
		// by_license asks the server to register the caller as the new owner.
		if (by_license) regweb_url += "&newowner=Y"; 
			
		// Datas
		String data = MyUtil.getHttpUrlData(regweb_url);
		importXML(data, false);
	}
	
	/**
	 * Asks the server to create a product number for an order. A blank order number returns at
	 * once and leaves errorV as it was. The types are joined with "|", so ["A","B"] becomes "A|B".
	 * Importing with true replaces productNumberV with the reply's list.
	 */
	public void createProductNumberInWeb(String productname, MyVector productnumbertypeV,
			float price, String currency, String expirationtype, String ordernumber) throws Throwable	{
		if ( MyUtil.isEmpty(ordernumber) ) return;
		
		String productnumbertype = "";
		for(int i=0;i<productnumbertypeV.size();i++) {
			if (!"".equals(productnumbertype)) productnumbertype+="|";
			productnumbertype += productnumbertypeV.get(i);
		}
			
		String COMPUTER = MyUtil.getComputerName();
		String COMPUTERCHECKSUM = MyRegUtil.getComputerCheckSumStr();
		String HOST1 = MyUtil.getHostName();
		String HOST2 = MyUtil.getHostName2();
		String OSSYSTEM = SpecUtil.getOSName() + " " + SpecUtil.getOSVersion();
		
		String aCOMPUTER = COMPUTER;
		String aCOMPUTERCHECKSUM = COMPUTERCHECKSUM;
		String aOS = OSSYSTEM;
		String aHOST1 = HOST1;
		String aHOST2 = HOST2;
		
		String homepage = MyHomePageUtil.getMyRegHomePage() + "/";
		String pageurl = homepage + "index.php?option=com_mzscontent&tmpl=component&code=prgreg";
		String regweb_url = pageurl + "&operation=REG_CREATE_PRODUCTNUMBER";
		regweb_url += "&productnumbertype=" + MyUtil.getURLEncoded(productnumbertype);
		regweb_url += "&expirationtype=" + MyUtil.getURLEncoded(expirationtype);
		regweb_url += "&ordernumber=" + MyUtil.getURLEncoded(ordernumber);
		
		// The price is formatted to two decimals and added without URL encoding.
		regweb_url += "&price=" + MyUtil.floatToString(price, 2);
		regweb_url += "&currency=" + MyUtil.getURLEncoded(currency);
		
		regweb_url += "&product_name=" + MyUtil.getURLEncoded(productname);

		regweb_url += "&computer=" + MyUtil.getURLEncoded(aCOMPUTER);
		regweb_url += "&computerchecksum=" + MyUtil.getURLEncoded(aCOMPUTERCHECKSUM);
		regweb_url += "&host1=" + MyUtil.getURLEncoded(aHOST1);
		regweb_url += "&host2=" + MyUtil.getURLEncoded(aHOST2);
		regweb_url += "&ossystem=" + MyUtil.getURLEncoded(aOS);
		regweb_url += "&email=" + MyUtil.getURLEncoded(email);
		regweb_url += "&pwbc=" + MyUtil.getURLEncoded(this.pwbc);
		regweb_url += "&language=" + MyUtil.getURLEncoded(MyLanguageUtil.getCurLanguageCode());
		regweb_url += "&platform=" + MyUtil.getURLEncoded(getPlatformStr());
		regweb_url += "&program_type=" + MyUtil.getURLEncoded(AppUtil.getProgramType());
		
		// Datas
		String data = MyUtil.getHttpUrlData(regweb_url);
		importXML(data, true);
	}
	
	/**
	 * Web first, then local: the local records change only when the server reply had no error. If
	 * the product covers the main program's type, the program returns to freeware mode.
	 */
	public void unregisterProductNumber(String productnumber,
			String computerchecksum, String host1, String host2) throws Throwable {

		unregisterProductNumberInWeb(productnumber, computerchecksum, host1, host2);
		if (this.isError()) {
			MyUtil.msgError(this.getErrors());
			return;
		}
		
		unregisterProductNumberInDatabase(productnumber, computerchecksum, host1, host2);
		MyRegUtil.getMyReg().saveRecordsIfChanged();
		MyRegUtil.getMyReg().saveRecordsForAllUsers();
		
		MyRegWebProductNumber.SharewareTypes sharewareTypes = MyRegWebProductNumber.getSharewareTypes(productnumber);
		if ( sharewareTypes.sharewareTypeV.contains(MyModule.getPrgSharewareType()) ) {
			MyRegUtil.setPrgRegModeFreeware();
		}
	}
	
	/**
	 * Acts only when the given identity is this machine's: a case-insensitive checksum match, or a
	 * non-empty local host name equal to the given one. Removing another computer's registration
	 * therefore changes only the web side.
	 */
	public void unregisterProductNumberInDatabase(String productnumber, String COMPUTERCHECKSUM, String HOST1, String HOST2) throws Throwable {		
		String COMPUTERCHECKSUMdb = MyRegUtil.getComputerCheckSumStr();
		String HOST1db = MyUtil.getHostName();
		String HOST2db = MyUtil.getHostName2();
		
		// itt azert szamit compute check is
		boolean equal_ok = COMPUTERCHECKSUM.equalsIgnoreCase(COMPUTERCHECKSUMdb);
		 	
		if ( MyUtil.isEmpty(HOST1db) == false && HOST1db.equalsIgnoreCase(HOST1) ) equal_ok = true;
		if ( MyUtil.isEmpty(HOST2db) == false && HOST2db.equalsIgnoreCase(HOST2) ) equal_ok = true;

		if (equal_ok == false) return;

		MyRegWebProductNumber.SharewareTypes sharewareTypes = MyRegWebProductNumber.getSharewareTypes(productnumber);
		
		for(int i=0;i<sharewareTypes.sharewareTypeV.size();i++) {
			String shareware = (String) sharewareTypes.sharewareTypeV.get(i);
			
			MyRegRecord r = MyRegUtil.getMyReg().getRecord( shareware, true);
			// Records that are not registered are left as they are.
			if (MyRegUtil.getMyReg().isRegistered(r) == false) continue;
				
				r.productNumber = "";
				r.userName = "";
				r.userEmail = "";
		    	r.suspended = false;
		    	r.host1 = "";
		    	r.host2 = "";
		    	
		    	// days falls back only when startDays is 0, and a formerly expiring record ends
		    	// with 0 days before its expiration date is cleared.
		    	if (r.startDays==0) r.days = r.startDays;
		    	
		    	if (r.expirationDate!=null) {
		    		r.days = 0;
		    	}	
		    	
		    	r.expirationDate = null;
		    	
			    MyRegUtil.getMyReg().updateRecord(r);
		}   
	}
	
	/**
	 * Unlike the add request, the computer identity here is whatever the caller passes, so another
	 * machine can be removed.
	 */
	public void unregisterProductNumberInWeb(String productnumber, String computerchecksum, String host1, String host2) throws Throwable	{
		
		String homepage = MyHomePageUtil.getMyRegHomePage() + "/";
		String pageurl = homepage + "index.php?option=com_mzscontent&tmpl=component&code=prgreg";
		String regweb_url = pageurl + "&operation=REG_REMOVE_COMPUTER";
		regweb_url += "&productnumber=" + MyUtil.getURLEncoded(productnumber);
		regweb_url += "&computerchecksum=" + MyUtil.getURLEncoded(computerchecksum);
		regweb_url += "&host1=" + MyUtil.getURLEncoded(host1);
		regweb_url += "&host2=" + MyUtil.getURLEncoded(host2);

		regweb_url += "&email=" + MyUtil.getURLEncoded(email);
		regweb_url += "&pwbc=" + MyUtil.getURLEncoded(this.pwbc);
		
		regweb_url += "&language=" + MyUtil.getURLEncoded(MyLanguageUtil.getCurLanguageCode());
		regweb_url += "&platform=" + MyUtil.getURLEncoded(getPlatformStr());
		regweb_url += "&program_type=" + MyUtil.getURLEncoded(AppUtil.getProgramType());
		
		// Datas
		String data = MyUtil.getHttpUrlData(regweb_url);
		importXML(data, false);
	}
	
	/**
	 * With an empty email no request is made and the empty string is imported, which still clears
	 * emailObject and errorV.
	 */
	public void listEmail() throws Throwable {
		String data = "";
		
		if (!MyUtil.isEmpty(email)) {
			String homepage = MyHomePageUtil.getMyRegHomePage() + "/";
			String pageurl = homepage + "index.php?option=com_mzscontent&tmpl=component&code=prgreg";
			String regweb_url = pageurl + "&operation=REG_GET_EMAIL";
			regweb_url += "&email=" + MyUtil.getURLEncoded(email);
			regweb_url += "&pwbc=" + MyUtil.getURLEncoded(this.pwbc);
			regweb_url += "&language=" + MyUtil.getURLEncoded(MyLanguageUtil.getCurLanguageCode());
			regweb_url += "&platform=" + MyUtil.getURLEncoded(getPlatformStr());
			regweb_url += "&program_type=" + MyUtil.getURLEncoded(AppUtil.getProgramType());
			
			// Datas
			data = MyUtil.getHttpUrlData(regweb_url);
		}	
		
		importXML(data, false);
	}	
	
	/**
	 * Same flow as listEmail with the check operation.
	 */
	public void checkEmail() throws Throwable {
		String data = "";
		
		if (!MyUtil.isEmpty(email)) {
			String homepage = MyHomePageUtil.getMyRegHomePage() + "/";
			String pageurl = homepage + "index.php?option=com_mzscontent&tmpl=component&code=prgreg";
			String regweb_url = pageurl + "&operation=REG_CHECK_EMAIL";
			regweb_url += "&email=" + MyUtil.getURLEncoded(email);
			regweb_url += "&pwbc=" + MyUtil.getURLEncoded(this.pwbc);
			regweb_url += "&language=" + MyUtil.getURLEncoded(MyLanguageUtil.getCurLanguageCode());
			regweb_url += "&platform=" + MyUtil.getURLEncoded(getPlatformStr());
			regweb_url += "&program_type=" + MyUtil.getURLEncoded(AppUtil.getProgramType());
			
			// Datas
			data = MyUtil.getHttpUrlData(regweb_url);
		}	
		
		importXML(data, false);
	}
	
	
	
	/**
	 * Lists every product number of the account, without an order filter.
	 */
	public void listProductNumbers() throws Throwable {
		listProductNumbers("");
	}	
	
	/**
	 * The raw reply is cached under the registration id only when it carries no error, so
	 * listProductNumbersFromDb can rebuild the list offline. With an empty email the empty string
	 * is imported and, having no errors, cached too.
	 */
	public void listProductNumbers(String ordernumber) throws Throwable {
		String data = "";
		
		if (!MyUtil.isEmpty(email)) {
			String homepage = MyHomePageUtil.getMyRegHomePage() + "/";
			String pageurl = homepage + "index.php?option=com_mzscontent&tmpl=component&code=prgreg";
			String regweb_url = pageurl + "&operation=REG_LIST";
			regweb_url += "&email=" + MyUtil.getURLEncoded(email);
			regweb_url += "&pwbc=" + MyUtil.getURLEncoded(this.pwbc);
			
			regweb_url += "&language=" + MyUtil.getURLEncoded(MyLanguageUtil.getCurLanguageCode());
			regweb_url += "&platform=" + MyUtil.getURLEncoded(getPlatformStr());
			regweb_url += "&program_type=" + MyUtil.getURLEncoded(AppUtil.getProgramType());
				
			if (!MyUtil.isEmpty(ordernumber)) regweb_url += "&ordernumber=" + MyUtil.getURLEncoded(ordernumber);
			
			// Datas
			data = MyUtil.getHttpUrlData(regweb_url);
		}	
		
		
		this.importXML(data,true);
		
		if (!isError()) {
			AppUtil.getSysDataDb().setRegXmlRegWeb(MyRegUtil.getMyReg().getRegId(), data);
		}	
	}
	
	/**
	 * Rebuilds productNumberV from the cached reply without contacting the server.
	 */
	public void listProductNumbersFromDb() throws Throwable {
		String data = AppUtil.getSysDataDb().getRegXmlRegWeb(MyRegUtil.getMyReg().getRegId());
		this.importXML(data,true);
	}	
	
	/**
	 * Imported with true, so productNumberV is replaced by whatever the reply lists, often
	 * nothing.
	 */
	public void sendEmailForgottenPassword() throws Throwable {
		String data = "";
		
		if (!MyUtil.isEmpty(email)) {
			String homepage = MyHomePageUtil.getMyRegHomePage() + "/";
			String pageurl = homepage + "index.php?option=com_mzscontent&tmpl=component&code=prgreg";
			String regweb_url = pageurl + "&operation=REG_SEND_EMAIL_FORGOTTEN_PASSWORD";
			regweb_url += "&email=" + MyUtil.getURLEncoded(email);
			regweb_url += "&pwbc=" + MyUtil.getURLEncoded(this.pwbc);
			regweb_url += "&language=" + MyUtil.getURLEncoded(MyLanguageUtil.getCurLanguageCode());
			regweb_url += "&platform=" + MyUtil.getURLEncoded(getPlatformStr());
			regweb_url += "&program_type=" + MyUtil.getURLEncoded(AppUtil.getProgramType());
			
			// Datas
			data = MyUtil.getHttpUrlData(regweb_url);
		}	
		
		importXML(data, true);
	}
	
	
	
	/**
	 * With importListAllUsers false the existing productNumberV is kept, and any productnumber
	 * tags in the reply are appended to it. emailObject and errorV are always reset first.
	 */
	public void importXML(String regWebXml, boolean importListAllUsers) throws Throwable {
		if (importListAllUsers) productNumberV = new MyVector();
		emailObject = null;
		
		
		
		errorV = new MyVector(1);
		// Server failure pages are recognised by their text. Their plain-text form is stored after
		// the connection hint, and parsing continues so error tags can add further messages.
		if ( (regWebXml.indexOf("Fatal error")!=-1 && regWebXml.indexOf(".php")!=-1) ||
			 (regWebXml.indexOf("Parse error")!=-1 && regWebXml.indexOf(".php")!=-1) ||
			 regWebXml.indexOf("error was encountered while trying to use an ErrorDocument")!=-1 ||
			 regWebXml.indexOf("414 Request-URI Too Long")!=-1 ||
			 regWebXml.indexOf("503 Service Unavailable")!=-1) {
			String err = MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_) + "\n\n" + MyUtil.htmlToPlain(regWebXml);
			
			if (!MyUtil.isEmpty(err)) errorV.add(err);
		}
		
		// HTML decoding is on, so attribute values arrive with entities decoded.
		MyHTMLParser htmlParser = new MyHTMLParser();
		htmlParser.isDecodeHtml = true;
		htmlParser.parse(regWebXml);
		
		MyStopInterface xstopInterface = stopInterface;
		if (xstopInterface!=null) xstopInterface.displayMessage("importXML", "START", "", null);
		
		MyRegWebProductNumber wpn = null;
		int i=-1;
		// Flat scan over the tags: a productnumber start tag opens wpn, computer tags attach to
		// the open wpn, and the productnumber end tag commits it. Computer tags outside a
		// productnumber are dropped, and a productnumber without an end tag is never added.
		while((++i)<htmlParser.elemV.size()) {

			MyHtmlElement elem = (MyHtmlElement) htmlParser.getElem(i);

			if (elem.isStartTag) {
				if ("email".equals(elem.tagName)) {
					emailObject = new MyRegWebEmail();
					emailObject.email = elem.getAttributeValue("email");
					emailObject.password = elem.getAttributeValue("password");
					
					// The password attribute is the reversible encryption, decoded here into plain
					// text.
					if (!MyUtil.isEmpty(emailObject.password)) emailObject.password = getDecryptedEmailPassword(emailObject.password);
					
					emailObject.fullname = elem.getAttributeValue("fullname");
					emailObject.language = elem.getAttributeValue("language");
					emailObject.hostlanguage = elem.getAttributeValue("hostlanguage");
					
					String str = elem.getAttributeValue("createdate");
					if (!MyUtil.isEmpty(str)) emailObject.createdate = MyUtil.getInstallDateTime(str);
					
				}else
				if ("billing".equals(elem.tagName)) {
					// A billing tag before any email tag is ignored.
					if (this.emailObject!=null) {
						this.emailObject.countrycode = elem.getAttributeValue("countrycode");
						this.emailObject.city = elem.getAttributeValue("city");
						this.emailObject.address_1 = elem.getAttributeValue("address_1");
						this.emailObject.address_2 = elem.getAttributeValue("address_2");
						this.emailObject.zip = elem.getAttributeValue("zip");
						this.emailObject.company = elem.getAttributeValue("company");
						this.emailObject.taxnumber = elem.getAttributeValue("taxnumber");
					}	
				}else	
				if ("productnumber".equals(elem.tagName)) {
					wpn = new MyRegWebProductNumber();
					wpn.productnumber = elem.getAttributeValue("productnumber");
					wpn.reglevel = MyUtil.stringToInt(elem.getAttributeValue("reglevel"));
					wpn.licensenumber = MyUtil.stringToInt(elem.getAttributeValue("licensenumber"));
					wpn.salesperson = elem.getAttributeValue("salesperson");
					wpn.string1Str = elem.getAttributeValue("string1");
					// string1 is URL-encoded inside the attribute, so it is decoded once more.
					if (MyUtil.isEmpty(wpn.string1Str) == false) wpn.string1Str = MyUtil.getURLDecoded(wpn.string1Str);
					
					
					
					{
						String str = elem.getAttributeValue("expirationdate");
						if (!MyUtil.isEmpty(str)) wpn.expirationDate = MyUtil.getInstallDateTime(str);
					}
					
					{
						String str = elem.getAttributeValue("createdate");
						if (!MyUtil.isEmpty(str)) wpn.createdate = MyUtil.getInstallDateTime(str);
					}
					
					{
						String str = elem.getAttributeValue("requestdate");
						if (!MyUtil.isEmpty(str)) wpn.requestDate = MyUtil.getInstallDateTime(str);
					}
					
				}else	
				if ("computer".equals(elem.tagName)) {
					if (wpn!=null) {
						MyRegWebProductNumberComputer wpnc = new MyRegWebProductNumberComputer();
						wpnc.computer = elem.getAttributeValue("computer");
						wpnc.computerchecksum = elem.getAttributeValue("computerchecksum");
						wpnc.host1 = elem.getAttributeValue("host1");
						wpnc.host2 = elem.getAttributeValue("host2");
						wpnc.platform = elem.getAttributeValue("platform");
						wpnc.ossystem = elem.getAttributeValue("ossystem");
						
						{
							String str = elem.getAttributeValue("createdate");
							if (!MyUtil.isEmpty(str)) wpnc.createdate = MyUtil.getInstallDateTime(str);
						}
						
						wpn.computerV.add(wpnc);
					}	
				}else	
				if ("error".equals(elem.tagName)) {
					String error = elem.getAttributeValue("error");
					if (!MyUtil.isEmpty(error)) errorV.add( error );
				}	
			}else
			if (elem.isEndTag) {
				// Only here does a parsed product number enter productNumberV; wpn is reset so
				// later computer tags cannot attach to it.
				if (elem.tagName.equals("productnumber")) {
					if (wpn!=null) {
						productNumberV.add(wpn);
						wpn=null;
					}	
				}
			}	
		}
		
		xstopInterface = stopInterface;
		if (xstopInterface!=null) xstopInterface.displayMessage("importXML", "END", "", null);
    }
	
	/**
	 * True when the last import produced at least one message.
	 */
	public boolean isError() {
		return ( errorV!=null && errorV.size()>0);
	}
	
	/**
	 * Joins the messages with newlines: ["a","b"] gives "a\nb", and no messages gives "".
	 */
	public String getErrors() {
		String errors = "";
		if (errorV!=null) {
			for(int i=0;i<errorV.size();i++) {
				if (!"".equals(errors)) errors += "\n";
				errors += errorV.get(i);
			}
		}	
		
		return errors;
	}
	
	/**
	 * Case-insensitive lookup returning the first match, or null when there is no list or no
	 * match. productnumber itself must not be null.
	 */
	public MyRegWebProductNumber getProductNumber(String productnumber) {
		if (productNumberV!=null)
		for(int i=0;i<productNumberV.size();i++) {
			MyRegWebProductNumber wpn = (MyRegWebProductNumber) productNumberV.get(i);
			if (productnumber.equalsIgnoreCase(wpn.productnumber)) return wpn;
		}		
		
		return null;
	}
	
	/**
	 * Keeps the listed product numbers that isThisCoumputer accepts, in list order.
	 */
	public MyVector getProductNumbersForThisComputer() {
		MyVector resultV = new MyVector();
		
		if (productNumberV!=null)
		for(int i=0;i<productNumberV.size();i++) {
			MyRegWebProductNumber wpn = (MyRegWebProductNumber) productNumberV.get(i);
			
			if ( wpn.isThisCoumputer() ) resultV.add(wpn);
		}		
		
		return resultV;
	}	
	
	// fenti kiegeszitese licensekkel is
	public MyVector getProductNumbersForShareware(String shareware, boolean criteria_enough_licensenumber) {
		// Each multi-type bundle is inserted at index 0 and single-type ones are appended, so
		// bundles come first in reverse list order. For example, the list [B1, S1, B2] gives [B2,
		// B1, S1]. With criteria_enough_licensenumber, product numbers without a free license are
		// left out.
		MyVector resultV = new MyVector();
		
		if (productNumberV!=null)
		for(int i=0;i<productNumberV.size();i++) {
			MyRegWebProductNumber wpn = (MyRegWebProductNumber) productNumberV.get(i);
			
			MyRegWebProductNumber.SharewareTypes sharewareTypes = wpn.getSharewareTypes();
			
			if (sharewareTypes.sharewareTypeV.contains(shareware)) {
				
				
				boolean enough_licensenumber = true;
				
				if ( criteria_enough_licensenumber && wpn.getAvailableLicenseNumber() <=0 ) enough_licensenumber = false;
				
				if (enough_licensenumber) {
					if (sharewareTypes.sharewareTypeV.size()>1) {	// tobb modul fele be van adva
						resultV.add(0, wpn);	// ezt egesszen az elejere tesszuk
					}else{
						resultV.add(wpn);
					}	
				}	
			}	
		}		
		
		return resultV;
	}	
	
}
