// Stand-in for the Google Play Games API: no Games app here. The screens are plain Intents with
// an action naming them; unlocks and event increments are recorded on the GoogleApiClient.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {

    private Games() {
    }

    public static final class Achievements {

        public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

        private Achievements() {
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent(ACTION_SHOW);
        }

        public static void unlock(GoogleApiClient client, String id) {
            client.recordAchievementUnlocked(id);
        }
    }

    public static final class Quests {

        public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_QUESTS";
        /** The int[] of quest selectors the intent carries. */
        public static final String EXTRA_SELECTORS = "com.google.android.gms.games.QUEST_SELECTORS";

        private Quests() {
        }

        public static Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors) {
            return new Intent(ACTION_SHOW).putExtra(EXTRA_SELECTORS, questSelectors);
        }
    }

    public static final class Events {

        private Events() {
        }

        public static void increment(GoogleApiClient client, String eventId, int incrementAmount) {
            client.recordEventIncrement(eventId, incrementAmount);
        }
    }
}
