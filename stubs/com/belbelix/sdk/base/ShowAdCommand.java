// Stand-in for Belbelix's ShowAdCommand: show the HTML (MRAID) ad that came with the answer.
package com.belbelix.sdk.base;

import com.belbelix.sdk.mediation.InvalidConfigurationException;
import com.belbelix.sdk.mediation.MediationAdapter;
import com.belbelix.sdk.mediation.MediationAdapterFactory;
import com.belbelix.sdk.network.parsers.Callbacks;

public class ShowAdCommand extends MediationCommand {

    private final String html;
    private final Callbacks callbacks;

    public ShowAdCommand(String html, Callbacks callbacks) {
        this.html = html;
        this.callbacks = callbacks;
    }

    public String getHtml() {
        return html;
    }

    public Callbacks getCallbacks() {
        return callbacks;
    }

    @Override
    protected MediationAdapter build(MediationAdapterFactory factory) throws InvalidConfigurationException {
        return factory.build(this);
    }
}
