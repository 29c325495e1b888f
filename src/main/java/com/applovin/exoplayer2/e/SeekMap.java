/*
 * Describes how a stream can be sought: whether it is seekable, its duration, and the SeekPoints
 * for a requested time. ConstantSeekMap is a fixed implementation that reports not seekable and
 * returns one precomputed SeekPoints for every time. SeekPoints holds two points, which are the
 * same point when only one is known, and compares by value.
 */
package com.applovin.exoplayer2.e;

public interface SeekMap {

    boolean isSeekable();

    long getDurationUs();

    SeekPoints getSeekPoints(long timeUs);

    class ConstantSeekMap implements SeekMap {
        private final long durationUs;
        private final SeekPoints seekPoints;

        public ConstantSeekMap(long durationUs) {
            this(durationUs, 0L);
        }

        /**
         * A position of 0 reuses the shared w_2.a, while any other position builds new w_2(0L,
         * position). The single-point SeekPoints then uses that point as both points.
         */
        public ConstantSeekMap(long durationUs, long position) {
            this.durationUs = durationUs;
            this.seekPoints = new SeekPoints(position == 0L ? w_2.a : new w_2(0L, position));
        }

        @Override
        public boolean isSeekable() {
            return false;
        }

        @Override
        public long getDurationUs() {
            return durationUs;
        }

        @Override
        public SeekPoints getSeekPoints(long timeUs) {
            return seekPoints;
        }
    }

    final class SeekPoints {
        public final w_2 firstPoint;
        public final w_2 secondPoint;

        @Override
        public String toString() {
            return com.applovin.exoplayer2.e.f.h_2.f(new StringBuilder("[").append(firstPoint),
                    firstPoint.equals(secondPoint) ? "" : ", " + this.secondPoint, "]");
        }

        public SeekPoints(w_2 point) {
            this(point, point);
        }

        public SeekPoints(w_2 firstPoint, w_2 secondPoint) {
            this.firstPoint = com.applovin.exoplayer2.l.a_2.b(firstPoint);
            this.secondPoint = com.applovin.exoplayer2.l.a_2.b(secondPoint);
        }

        @Override
        public boolean equals(Object otherObject) {
            boolean result;
            if (this == otherObject) {
                result = true;
            } else {
                boolean hasOtherObject = otherObject != null;
                if (hasOtherObject) {
                    Class otherObjectClass = otherObject.getClass();
                    Class seekPointsClass = SeekPoints.class;
                    // Requires the exact SeekPoints class, then compares both points in order with
                    // w_2.equals.
                    if (seekPointsClass == otherObjectClass) {
                        SeekPoints other = (SeekPoints) otherObject;
                        boolean firstEqual = this.firstPoint.equals(other.firstPoint);
                        if (firstEqual && this.secondPoint.equals(other.secondPoint)) {
                            result = true;
                        } else {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            // Combines both points in order, so swapping them usually changes the hash; this
            // matches equals, which also treats order as significant.
            return 31 * this.firstPoint.hashCode() + this.secondPoint.hashCode();
        }
    }
}
