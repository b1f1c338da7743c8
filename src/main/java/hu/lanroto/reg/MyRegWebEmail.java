/*
 * Plain data holder for an account's contact and address fields, shown by its email through
 * toString.
 */
package hu.lanroto.reg;

import java.util.Date;

public class MyRegWebEmail {
    public String fullname;
    public String language;

    public String hostlanguage;

    public String countrycode = "";
    public String city = "";
    public String address_1 = "";
    public String address_2 = "";
    public String zip = "";
    public String company = "";
    public String taxnumber = "";

    public Date createdate;
    public String email;
    public String password;

    public String toString() {
        return email;
    }
}
