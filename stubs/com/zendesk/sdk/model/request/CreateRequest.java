// Stand-in for the ticket SDK's CreateRequest (Zendesk SDK v1, not served): the fields of a new
// ticket and its JSON body for POST api/v2/requests.json.
package com.zendesk.sdk.model.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class CreateRequest {
    private String id;
    private String email;
    private String subject;
    private String description;
    private List<String> tags;
    private List<String> attachments;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /** Upload tokens of files already sent to api/v2/uploads.json. */
    public List<String> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
    }

    /**
     * {"request":{"subject","comment":{"body","uploads"},"tags","requester":{"name","email"}}};
     * the requester comes from the identity, falling back to this request's e-mail.
     */
    public JSONObject toJson(String requesterName, String requesterEmail) throws JSONException {
        JSONObject comment = new JSONObject().put("body", description);
        if (attachments != null) {
            comment.put("uploads", new JSONArray(attachments));
        }
        JSONObject requester = new JSONObject()
                .put("name", requesterName != null ? requesterName : "")
                .put("email", requesterEmail != null ? requesterEmail : email);
        JSONObject request = new JSONObject()
                .put("subject", subject)
                .put("comment", comment)
                .put("requester", requester);
        if (tags != null) {
            request.put("tags", new JSONArray(tags));
        }
        return new JSONObject().put("request", request);
    }
}
