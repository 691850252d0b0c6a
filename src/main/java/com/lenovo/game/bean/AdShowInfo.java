/*
 * Holds a list of ad identifiers read from the payload's "data" key through FieldAlias mapping.
 * Each entry compares and hashes by adId alone, so entries with the same id count as equal in sets
 * or list lookups.
 */
package com.lenovo.game.bean;

import app.cache.FieldAlias;

import java.util.List;
import java.util.Objects;

public class AdShowInfo {
    @FieldAlias("data")
    public List<AdShowBean> datas;

    public static class AdShowBean {
        @FieldAlias("adId")
        public String adId;

        public AdShowBean() {
        }

        /**
         * Equal only when the other object's class is exactly AdShowBean, so subclasses never
         * match, and the adId values are equal; two null ids count as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || AdShowBean.class != o.getClass()) return false;
            AdShowBean that = (AdShowBean) o;
            return Objects.equals(adId, that.adId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(adId);
        }

        public AdShowBean(String adId) {
            this.adId = adId;
        }
    }
}
