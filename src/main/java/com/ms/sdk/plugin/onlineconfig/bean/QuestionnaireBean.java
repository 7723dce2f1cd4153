/*
 * Gson model: a questionnaire switch and its URL, both raw strings, null when omitted.
 */
package com.ms.sdk.plugin.onlineconfig.bean;

/**
 * Questionnaire settings of the online config.
 */
public class QuestionnaireBean {
    private String isQuestionnaire;
    private String questionnaireUrl;

    public String getIsQuestionnaire() {
        return isQuestionnaire;
    }

    public String getQuestionnaireUrl() {
        return questionnaireUrl;
    }
}
