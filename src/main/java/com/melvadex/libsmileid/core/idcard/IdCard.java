/*
 * Holds one country's name, code, list of ID card type strings and the ID type the user picked,
 * which starts as IdType.NO_ID. The nested For builder fills the country fields and cards, then
 * create hands back that instance.
 */
package com.melvadex.libsmileid.core.idcard;

import java.util.ArrayList;
import java.util.List;

public class IdCard {
    private String countryName, countryCode, selectedIdType;
    private List<String> idCards;

    public IdCard() {
        this.countryName = "";
        this.countryCode = "";
        this.idCards = new ArrayList<>();
        this.selectedIdType = IdType.NO_ID;
    }


    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Returns the live list, so a caller's changes alter this card's list.
     */
    public List<String> getIdCards() {
        return idCards;
    }

    public void setUserSelectedIdType(String idType) {
        selectedIdType = idType;
    }

    public String getSelectedIdType() {
        return selectedIdType;
    }

    /**
     * Builder class for constructing an IdCard
     */
    public static class For {
        IdCard idCard;

        public For(String countryName) {
            idCard = new IdCard();
            idCard.countryName = countryName;
        }

        public For addCard(String card) {
            idCard.idCards.add(card);

            return this;
        }

        public For setCountryCode(String countryCode) {
            idCard.countryCode = countryCode;

            return this;
        }

        /**
         * Returns the same instance on every call, so later addCard or setCountryCode calls on
         * this builder still change a card already created.
         */
        public IdCard create() {
            return idCard;
        }
    }
}
