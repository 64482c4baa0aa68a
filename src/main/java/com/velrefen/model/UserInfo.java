/*
 * Read-only login result for the current user: identity, token, profile fields, two company ids
 * and the plan and fleet fields, all held as strings. There are only getters, so nothing here
 * changes after parsing. companyId and newCompanyId are separate fields, and report requests take
 * newCompanyId.
 */
package com.velrefen.model;

/**
 * The logged-in user as returned by login. tokenId opens the socket; newCompanyId is the company
 * id the report requests use.
 */
public class UserInfo {
    private String id;
    /**
     * Needed before the socket can be opened; it is held as given, with no check for emptiness.
     */
    private String tokenId;
    private String name;
    private String position;
    private String department;
    private String mobile;
    private String headImage;
    private String companyName;
    private String companyId;
    private String newCompanyId;
    /**
     * payType and the two fleet numbers are strings, so any count or comparison needs parsing
     * first.
     */
    private String payType;
    private String authorisedFleetNo;
    private String actualFleetNo;
    /**
     * Both plan dates are text in whatever form the server sends; parse them before comparing or
     * showing them as dates.
     */
    private String startDate;
    private String expireDate;

    public String getId() {
        return id;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    public String getDepartment() {
        return department;
    }

    public String getMobile() {
        return mobile;
    }

    public String getHeadImage() {
        return headImage;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getNewCompanyId() {
        return newCompanyId;
    }

    public String getPayType() {
        return payType;
    }

    public String getAuthorisedFleetNo() {
        return authorisedFleetNo;
    }

    public String getActualFleetNo() {
        return actualFleetNo;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getExpireDate() {
        return expireDate;
    }
}
