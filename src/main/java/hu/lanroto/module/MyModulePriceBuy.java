/*
 * Holds one buy option of a module price and renders it as an XML buy element, as HTML display
 * strings, or as a yes-or-no validity check. getXML writes only the attributes that are set.
 * getPriceStr and getOldPriceHtmlStr build HTML snippets from price, currency and the owning
 * MyModulePrice. Every price string goes through one static formatter that picks the decimal
 * count. isValid combines a date window with platform rules based on buyType.
 */
package hu.lanroto.module;

import hu.lanroto.R;
import hu.lanroto.util.MyUtil;

import java.util.Date;

public class MyModulePriceBuy
{                    
    /**
     * Compared, ignoring case, against Google, Amazon and iOS in isValid to match the offer to the
     * running platform.
     */
    public String            buyType;                  
    public String            buy;                      
    public float             price                = 0;
    public float             oldPrice             = 0;
    public String            currency;
    public short             licenseNumber        = 0;
    public Date              fromDate;                 
    public Date              toDate;                   
    public boolean           isDiscount           = false;
    public String            plusText;                 
    public String            buyMainText;              
    public String            buySubText;               
    public String            buyPricePlusText;         
    public String            fromPlatform;
    public boolean           plusVAT              = false;
    /**
     * Owning price record; getPriceStr reads its expirationType, so it must not be null when that
     * method is called.
     */
    public MyModulePrice     modulePrice;

    public MyModulePriceBuy(MyModulePrice modulePrice)
    {        
        this.modulePrice = modulePrice;
    }
                  
    /**
     * An attribute is appended only when MyUtil.isEmpty rejects its value, or, for the two
     * booleans, only when true. An offer with nothing set yields just the empty buy element. Dates
     * are written through MyUtil.getInstallDateString.
     */
    public String getXML()
    {
        StringBuilder xml = new StringBuilder(300);
        xml.append("<buy");
        if (!MyUtil.isEmpty(price))
        {
            xml.append(" price=\"" + getPriceDecimalStr() + "\"");
        }
        if (!MyUtil.isEmpty(oldPrice))
        {
            // Unlike price, the old price always gets 2 decimals, even for HUF.
            xml.append(" oldPrice=\"" + getPriceDecimalStr(oldPrice, 2) + "\"");
        }
        if (!MyUtil.isEmpty(currency))
        {
            xml.append(" currency=\"" + currency + "\"");
        }
        if (!MyUtil.isEmpty(licenseNumber))
        {
            xml.append(" licenseNumber=\"" + licenseNumber + "\"");
        }
        if (fromDate != null)
        {
            xml.append(" fromDate=\"" + MyUtil.getInstallDateString(fromDate) + "\"");
        }
        if (toDate != null)
        {
            xml.append(" toDate=\"" + MyUtil.getInstallDateString(toDate) + "\"");
        }
        if (isDiscount)
            xml.append(" isDiscount=\"" + (isDiscount ? "Y" : "N") + "\"");
        if (!MyUtil.isEmpty(plusText))
            xml.append(" plusText=\"" + plusText + "\"");
        if (!MyUtil.isEmpty(buyMainText))
            xml.append(" buyMainText=\"" + buyMainText + "\"");
        if (!MyUtil.isEmpty(buySubText))
            xml.append(" buySubText=\"" + buySubText + "\"");
        if (!MyUtil.isEmpty(buyPricePlusText))
            xml.append(" buyPricePlusText=\"" + buyPricePlusText + "\"");
        if (!MyUtil.isEmpty(fromPlatform))
            xml.append(" fromPlatform=\"" + fromPlatform + "\"");
        if (!MyUtil.isEmpty(buyType))
            xml.append(" buyType=\"" + buyType + "\"");
        if (!MyUtil.isEmpty(buy))
            xml.append(" buy=\"" + buy + "\"");
        if (plusVAT)
            xml.append(" plusVAT=\"" + plusVAT + "\"");
        xml.append(" />");
        return xml.toString();
    }

    /**
     * HUF amounts get 0 decimals and every other currency gets 2; for example 1500 HUF passes
     * digit 0 and 9.99 EUR passes digit 2 to the formatter.
     */
    public String getPriceDecimalStr()
    {
        int digit = "HUF".equalsIgnoreCase(this.currency) ? 0 : 2;
        return this.getPriceDecimalStr(price, digit);
    }

    public String getPriceDecimalStr(boolean removeNullSuffix)
    {
        int digit = "HUF".equalsIgnoreCase(this.currency) ? 0 : 2;
        return this.getPriceDecimalStr(price, digit, removeNullSuffix);
    }
                                              
    public static String getPriceDecimalStr(float price, int digit)
    {
        return getPriceDecimalStr(price, digit, false);
    }

    public static String getPriceDecimalStr(float price, int digit, boolean removeNullSuffix)
    {        
        return MyUtil.floatToString(price, digit, removeNullSuffix);
    }

    /**
     * Returns an empty string unless oldPrice is positive. Otherwise USD puts a dollar sign in
     * front and other currencies put the code after the amount, and the result is wrapped in
     * struck-through parentheses with a space on each side.
     */
    public String getOldPriceHtmlStr()
    {
        String strPrice = "";
        if (oldPrice > 0)
        {            
            if ("USD".equalsIgnoreCase(currency))
            {
                strPrice = "$" + getPriceDecimalStr(oldPrice, 2);
            }
            else
            {
                strPrice = getPriceDecimalStr(oldPrice, 2) + " " + currency;            
            }
            strPrice = " (<s>" + strPrice + "</s>) ";
        }        
        return strPrice;
    }
    
    public String getPriceStr()
    {
        return this.getPriceStr(true, true);            
    }
    
    /**
     * Builds the display string in four steps: amount with currency, then an optional small VAT
     * note, then a slash and the lower-cased text MyUtil.fordit gives for R.string.Year or
     * R.string.Month when modulePrice.expirationType is Y or M, then plusText after a dash. For
     * example, 9.99 USD with type M gives the dollar amount, then the slash and the month text.
     */
    public String getPriceStr(boolean addPlusVat, boolean addPlusText)
    {
        String strPrice = "";             
        if ("USD".equalsIgnoreCase(currency))
        {
            strPrice = "$" + getPriceDecimalStr(true);
        }
        else
        {
            strPrice = getPriceDecimalStr(true) + " " + currency;            
        }
        if (addPlusVat && this.plusVAT)
        {
            String plus = MyUtil.fordit("VAT");
            strPrice += " <small>+" + plus + "</small>";
        }             
        if (!MyUtil.isEmpty(modulePrice.expirationType))
        {
            if ("Y".equals(modulePrice.expirationType))     
            {
                strPrice += "/" + MyUtil.fordit(R.string.Year).toLowerCase();                
            } 
            else if ("M".equals(modulePrice.expirationType))     
            {
                strPrice += "/" + MyUtil.fordit(R.string.Month).toLowerCase();                
            }
        }
        
        if (addPlusText && !MyUtil.isEmpty(plusText))
        {
            strPrice += " - " + plusText;
        }        
        return strPrice;
    }    
    
    public String getPlusVATStr()
    {
       if (plusVAT)
           return "+" + MyUtil.fordit("VAT");
       return "";
    }
            
    public Date getToDate()
    {
        return toDate;
    }
    
    /**
     * Each check can only clear the flag, so one failing rule is enough. The offer must have
     * started and not yet ended relative to MyUtil.getTodayNow, and a null fromDate or toDate
     * leaves that side open. A PC must not use a Google offer, iOS needs an iOS offer, and Android
     * accepts only Google or Amazon offers.
     */
    public boolean isValid()
    {
        boolean isValid = true;
        Date today = MyUtil.getTodayNow();
        if (this.fromDate != null && this.fromDate.after(today))
        {
            isValid = false;
        }
        if (this.getToDate() != null && this.getToDate().before(today))
        {
            isValid = false;
        }
        if (MyUtil.isPC() && "Google".equalsIgnoreCase(buyType))
        {
            isValid = false;
        }
        if (MyUtil.isIOS() && !"iOS".equalsIgnoreCase(buyType))
        {
            isValid = false;
        }
        if (MyUtil.isAndroid() && !"Google".equalsIgnoreCase(buyType) && !"Amazon".equalsIgnoreCase(buyType))
        {
            isValid = false;
        }
        return isValid;
    }        
}
