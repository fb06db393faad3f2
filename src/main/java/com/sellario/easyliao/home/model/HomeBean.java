package com.sellario.easyliao.home.model;

import java.util.List;

/**
 * Home page settings from GET /webcall-app/common/getGlobalConf: the banner list, the image of
 * the introduction page, the contact phone number and the image shown on the home page.
 * JSON keys are the field names.
 */
public class HomeBean {

    private List<CompanyBannerListBean> companyBannerList;
    /** image of the introduction page (IntroduceActivity) */
    private String inUrl;
    /** contact phone number of the introduction page */
    private String phoneNumber;
    /** image shown on the home page */
    private String homeImgUrl;

    public List<CompanyBannerListBean> getCompanyBannerList() {
        return companyBannerList;
    }

    public String getInUrl() {
        return inUrl;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getHomeImgUrl() {
        return homeImgUrl;
    }

    /**
     * One banner. GET /webcall-app/common/company sends the same shape, of which only companyId
     * is read.
     */
    public static class CompanyBannerListBean {
        private String companyId;
        /** "1": skipUrl names a screen of the app; otherwise skipUrl is a web address */
        private String skipType;
        /** screen label, or URL in which "xxx" stands for the token */
        private String skipUrl;
        /** title of the opened page */
        private String name;
        /** banner image */
        private String imgUrl;

        public String getCompanyId() {
            return companyId;
        }

        public String getSkipType() {
            return skipType;
        }

        public String getSkipUrl() {
            return skipUrl;
        }

        public String getName() {
            return name;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
