package com.zalvarex.manager.gms.auth.api.phone;

public final class R {
    private R() {
    }
}
