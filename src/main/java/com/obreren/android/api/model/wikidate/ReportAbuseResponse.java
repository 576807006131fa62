package com.obreren.android.api.model.wikidate;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import javax.annotation.concurrent.Immutable;

/**
 * Pojo Class that represents the response of the server to report image abuse
 * It contains the same properties we used to request the report.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@Immutable
public class ReportAbuseResponse extends LuluModel {
    /** Property representing the id of the report */
    public static final String ID = "id";
    /** Property representing the id of the object to report */
    public static final String OBJECT_ID = "object_id";
    /** Property representing the kind of the object to report */
    public static final String KIND = "kind";

    /**
     * Same fields as ReportAbusePayload plus id. kind reuses ReportObjectKind, so a response kind
     * other than "guy_image" arrives as null rather than causing a parse failure.
     */
    @Key(ID) private final String id;
    @Key(OBJECT_ID) private final String objectId;
    @Key(KIND) private final ReportAbusePayload.ReportObjectKind kind;


    /**
     * Constructor
     *
     * @param id the id of the report
     * @param object_id the id of the object to report
     * @param kind the kind of object to report
     */
    @JsonCreator
    public ReportAbuseResponse(
            @JsonProperty(ID) final String id,
            @JsonProperty(OBJECT_ID) final String object_id,
            @JsonProperty(KIND) final ReportAbusePayload.ReportObjectKind kind) {
        super();

        // No field is checked; each one is null when the response omits it.
        this.id = id;
        objectId = object_id;
        this.kind = kind;
    }

    /**
     * @return the id of the report
     */
    @JsonProperty(ID)
    public String getId() {
        return id;
    }

    /**
     * @return the id of the object reported
     */
    @JsonProperty(OBJECT_ID)
    public String getObjectId() {
        return objectId;
    }

    /**
     * @return the kind of the object reported
     */
    @JsonProperty(KIND)
    public ReportAbusePayload.ReportObjectKind getKind() {
        return kind;
    }
}
