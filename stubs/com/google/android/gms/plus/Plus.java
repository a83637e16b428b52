// Stand-in for Google+'s Plus API (Google+ can't be had here): the signed-in account is named by the
// system property "stubs.google.account" (default google.user@example.com), and its person id is made
// from that name.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api<PlusOptions> API = new Api<PlusOptions>("Plus.API");
    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    private Plus() {
    }

    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            return System.getProperty("stubs.google.account", "google.user@example.com");
        }
    }

    public static final class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            if (!client.isConnected()) {
                return null;
            }
            return new Person("g" + Integer.toHexString(AccountApi.getAccountName(client).hashCode()));
        }
    }

    public static final class PlusOptions {
        private PlusOptions() {
        }

        public static final class Builder {
            public Builder addActivityTypes(String... activityTypes) {
                return this;
            }

            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }
}
