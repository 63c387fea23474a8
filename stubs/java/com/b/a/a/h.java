package com.b.a.a;

/**
 * Stand-in for the ad-config SDK's request (an ad service, not rebuilt): the spot id and channel
 * the caller asks for, built by {@link h.a_2}.
 */
public class h {
    final String spotId;
    final String channel;
    final int count;
    final int type;

    private h(a_2 builder) {
        spotId = builder.spotId;
        channel = builder.channel;
        count = builder.count;
        type = builder.type;
    }

    /** Builder: a(spotId), b(channel), b(int), a(int), then a() builds. */
    public static class a_2 {
        private String spotId;
        private String channel;
        private int count;
        private int type;

        public a_2 a(String spotId) {
            this.spotId = spotId;
            return this;
        }

        public a_2 b(String channel) {
            this.channel = channel;
            return this;
        }

        public a_2 b(int count) {
            this.count = count;
            return this;
        }

        public a_2 a(int type) {
            this.type = type;
            return this;
        }

        public h a() {
            return new h(this);
        }
    }
}
