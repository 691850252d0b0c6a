/*
 * Card-limit group keyed by cardLimit. equals and hashCode use only that field, so beans with the
 * same cardLimit collapse into one entry in sets or maps even when their cardType or isSelected
 * differ. addKey builds the cardType name list.
 */
package com.lenovo.telsanix.bean;

import java.io.Serializable;

public class PayCardLimitBean implements Serializable {

    public String cardLimit;//卡类型关联id
    public String cardType = "";//名字 -号隔开
    public boolean isSelected;

    public PayCardLimitBean(String cardLimit) {
        super();
        this.cardLimit = cardLimit;
    }

    public void addKey(String key) {
        // cardType starts empty, so the result carries a leading dash, e.g. adding "a" then "b"
        // gives "-a-b".
        cardType += "-" + key;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((cardLimit == null) ? 0 : cardLimit.hashCode());
        return result;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (PayCardLimitBean.class != obj.getClass())
            return false;
        PayCardLimitBean other = (PayCardLimitBean) obj;
        if (cardLimit == null) {
            if (other.cardLimit != null)
                return false;
        } else if (!cardLimit.equals(other.cardLimit))
            return false;
        return true;
    }


}
