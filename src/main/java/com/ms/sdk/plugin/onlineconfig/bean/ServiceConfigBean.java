/*
 * Holds one object per service section; a section missing from the answer makes its getter return
 * null.
 */
package com.ms.sdk.plugin.onlineconfig.bean;

/**
 * The service sections of the online config.
 */
public class ServiceConfigBean {
    private IdsLoginBean idsLogin;
    private IdsPaymentBean idsPayment;
    /**
     * With Gson's default naming the JSON keys match these field names, so the keys read are
     * idsCompliance and societyBean, not the type names.
     */
    private MsComplianceBean idsCompliance;
    private MsSocietyBean societyBean;
    private QuestionnaireBean questionnaire;

    public IdsLoginBean getIdsLogin() {
        return idsLogin;
    }

    public IdsPaymentBean getIdsPayment() {
        return idsPayment;
    }

    public MsComplianceBean getIdsCompliance() {
        return idsCompliance;
    }

    public MsSocietyBean getSocietyBean() {
        return societyBean;
    }

    public QuestionnaireBean getQuestionnaire() {
        return questionnaire;
    }
}
