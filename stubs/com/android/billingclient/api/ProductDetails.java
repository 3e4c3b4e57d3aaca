// Stand-in for Google Play Billing Library ProductDetails: a product with one offer of one pricing phase, carrying its formatted price.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class ProductDetails {
    private final String productId;
    private final List<SubscriptionOfferDetails> offers;

    /**
     * Each product gets one offer, whose token is its id plus "-offer", with one pricing phase;
     * real products list the offers and phases Play returns.
     */
    ProductDetails(String productId, String formattedPrice) {
        this.productId = productId;
        this.offers = Collections.singletonList(new SubscriptionOfferDetails(productId + "-offer",
                new PricingPhases(Collections.singletonList(new PricingPhase(formattedPrice)))));
    }

    public String getProductId() {
        return productId;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final String formattedPrice;

        PricingPhase(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
