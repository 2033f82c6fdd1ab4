// Stand-in for com.facebook.appevents.AppEventsLogger (Facebook SDK analytics, not served here): nothing is sent;
// every logged purchase is kept in a process-wide list, read with getLoggedPurchases() (a copy, oldest first).
package com.facebook.appevents;

import android.content.Context;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static final class Purchase {
        public final BigDecimal amount;
        public final Currency currency;

        Purchase(BigDecimal amount, Currency currency) {
            this.amount = amount;
            this.currency = currency;
        }

        @Override
        public String toString() {
            return amount + " " + currency;
        }
    }

    private static final List<Purchase> PURCHASES = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /** A purchase without amount or currency is not logged. */
    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        if (purchaseAmount == null || currency == null) return;
        synchronized (PURCHASES) {
            PURCHASES.add(new Purchase(purchaseAmount, currency));
        }
    }

    public static List<Purchase> getLoggedPurchases() {
        synchronized (PURCHASES) {
            return new ArrayList<>(PURCHASES);
        }
    }
}
