package com.valvalio.tcm.entity.meta;

/**
 * A recommended answer for a consultation, from /doctor/consult/getRecommendAnswer.md.
 */
public class TcmConsultRecommend {

    /** Sent back as recommendId when the answer is quoted. */
    private Long id;

    private String answer;

    /** How many times the answer has been quoted. */
    private Integer referCount;

    /**
     * Null if the reply omits it; check before sending it as recommendId.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * Boxed, so a missing count is null, not 0; check before arithmetic or display.
     */
    public Integer getReferCount() {
        return referCount;
    }

    public void setReferCount(Integer referCount) {
        this.referCount = referCount;
    }
}
