// Stand-in for the Ticketmaster Presence SDK (not served by any registry): a logged-in member's
// details as the SDK reports them.
package com.ticketmaster.presencesdk.login;

public class UserInfoManager
{
    public static class Country
    {
        public String mName, mStandard;
    }

    public static class MemberInfo
    {
        String email, firstName, lastName, memberId, postCode, preferredLanguage, hmacId;
        Country archticsCountry = new Country(), hostCountry = new Country();
        boolean doNotSell;

        public String getEmail() { return email; }

        public String getFirstName() { return firstName; }

        public String getLastName() { return lastName; }

        public String getMemberId() { return memberId; }

        public String getPostCode() { return postCode; }

        public String getPreferredLanguage() { return preferredLanguage; }

        public Country getArchticsCountry() { return archticsCountry; }

        public Country getHostCountry() { return hostCountry; }

        public String getHmacId() { return hmacId; }

        public boolean doNotSellFlag() { return doNotSell; }
    }
}
