package com.selroren.raksaclaim2.storage;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * One simulation still in progress (a vehicle, or a FIRE property shown by address), or, with a
 * null dataType and viewType 2, the list's load-more row. It reads what a finished simulation
 * reads, and also whether it is about to expire and the question asked then.
 */
public class ProgressSimulationStorage extends HistorySimulationStorage {

    private String isToExpired = "";
    private String question;

    public ProgressSimulationStorage(String dataType, int viewType, boolean isShowLoading) {
        super(dataType, viewType, isShowLoading);
    }

    /**
     * The question is QUESTION_ID for language "id" and QUESTION_EN otherwise.
     */
    @Override
    public void simulationProgressMainListParse(JsonObject jsonObject, String language) {
        super.simulationProgressMainListParse(jsonObject, language);

        if (jsonObject.get("IS_TO_EXPIRED") != null && jsonObject.get("IS_TO_EXPIRED") instanceof JsonPrimitive) {
            setIsToExpired(jsonObject.get("IS_TO_EXPIRED").getAsString().trim());
        }

        String questionKey = language.equalsIgnoreCase("id") ? "QUESTION_ID" : "QUESTION_EN";
        if (jsonObject.get(questionKey) != null && jsonObject.get(questionKey) instanceof JsonPrimitive) {
            setQuestion(jsonObject.get(questionKey).getAsString().trim());
        }
    }

    /**
     * "1" when the simulation is about to expire and the screen asks the user whether to go on.
     */
    public String getIsToExpired() {
        return isToExpired;
    }

    public void setIsToExpired(String isToExpired) {
        this.isToExpired = isToExpired;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }
}
