/*
 * Defines a value key made of a width, a height and an offset point. Both equals and hashCode are
 * computed from these same fields, so equal keys hash alike and work in hash-based collections.
 * The offset must be non-null for either method to work.
 */
package com.netease.log.size;

public final class SizeKey {

    public final int width;

    public final int height;

    public final Offset offset;

    public SizeKey(int width, int height, Offset offset) {
        this.width = width;
        this.height = height;
        this.offset = offset;
    }

    public final static class Offset {
        /**
         * x and y stay mutable, so an Offset must not change while it, or a SizeKey holding it, is
         * stored as a hash key.
         */
        public int x;
        public int y;

        public Offset(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public final boolean equals(Object obj) {
            if (!(obj instanceof Offset)) return false;

            Offset other = (Offset) obj;
            return this.x == other.x
                    && this.y == other.y;
        }

        @Override
        public final int hashCode() {
            int prime = 65537;
            return prime * x + 1 + y;
        }

        @Override
        public final String toString() {
            // Coordinates print as thousandths: Offset(1500, -250) shows as [1.5:-0.25], and a 640
            // by 480 key holding it prints as 640x480@[1.5:-0.25].
            return "[" + ((float)x / 1000) + ":" + ((float)y / 1000) + "]";
        }
    }


    private final int hashSeed = 17;

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof SizeKey)) return false;

        SizeKey other = (SizeKey) obj;
        return this.width == other.width
                && this.height == other.height
                && this.offset.equals(other.offset);

    }

    @Override
    public final int hashCode() {
        return (width * 65497 + height) * 251 + 1 + offset.hashCode();
    }

    @Override
    public final String toString() {
        return width + "x" + height + "@" + offset;
    }
}
