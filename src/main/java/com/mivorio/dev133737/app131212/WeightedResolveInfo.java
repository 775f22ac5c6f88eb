/*
 * Pairs a ResolveInfo with a mutable float weight so entries can be sorted and compared by weight
 * alone. compareTo, equals and hashCode each read only weight, and toString prints the exact
 * decimal value of the weight.
 */
package com.mivorio.dev133737.app131212;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {

        final ActivityChooserModel owner;
        public final ResolveInfo resolveInfo;
        public float weight;

        public WeightedResolveInfo(ActivityChooserModel model, ResolveInfo r) {
            owner = model;

            resolveInfo = r;
        }

        @Override
        public final int compareTo(Object another) {
            // Subtracts this weight's bits from the other weight's bits. For non-negative floats
            // the bit order matches the value order, so higher weights sort first. For example,
            // 1.0f against 2.0f gives 0x40000000 - 0x3F800000 = 0x800000, a positive result, so
            // 1.0f goes after 2.0f.
            return Float.floatToIntBits(((WeightedResolveInfo)another).weight) - Float.floatToIntBits(weight);
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null) {
                return false;
            }
            if (getClass() != o.getClass()) {
                return false;
            }
            WeightedResolveInfo other = (WeightedResolveInfo) o;
            // Equality ignores resolveInfo and owner, so two entries with equal weights count as
            // equal even for different activities.
            if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // The hash depends only on the weight bits, in line with equals.
            return Float.floatToIntBits(weight) + 31;
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            sb.append("resolveInfo:").append(resolveInfo.toString());
            // BigDecimal of a float gives its exact binary value, so 0.1f prints as
            // 0.100000001490116119384765625.
            sb.append("; weight:").append(new BigDecimal(weight));
            sb.append("]");
            return sb.toString();
        }
    }
