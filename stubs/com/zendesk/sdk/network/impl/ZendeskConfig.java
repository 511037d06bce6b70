// Stand-in for the ticket SDK's ZendeskConfig (Zendesk SDK v1, not served): holds the help-desk
// URL, app id, OAuth client id and requester identity that RequestProvider sends with each ticket.
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.network.RequestProvider;

public final class ZendeskConfig {
    public static final ZendeskConfig INSTANCE = new ZendeskConfig();

    private String zendeskUrl;
    private String applicationId;
    private String oauthClientId;
    private AnonymousIdentity identity;
    private final ProviderStore providerStore = new ProviderStore();

    private ZendeskConfig() {
    }

    /**
     * The URL must end with "/"; requests go to {url}api/v2/requests.json.
     */
    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        this.zendeskUrl = zendeskUrl;
        this.applicationId = applicationId;
        this.oauthClientId = oauthClientId;
    }

    public boolean isInitialized() {
        return zendeskUrl != null && zendeskUrl.length() > 0;
    }

    public String getZendeskUrl() {
        return zendeskUrl;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getOauthClientId() {
        return oauthClientId;
    }

    public void setIdentity(AnonymousIdentity identity) {
        this.identity = identity;
    }

    public AnonymousIdentity getIdentity() {
        return identity;
    }

    public ProviderStore provider() {
        return providerStore;
    }

    /** Gives the providers that work against this config. */
    public final class ProviderStore {
        public RequestProvider requestProvider() {
            return new RequestProvider(ZendeskConfig.this);
        }
    }
}
