// Plain stand-in for the Facebook SDK (Sharer), written from this project's callers, not the real SDK.
package com.facebook.share;

public interface Sharer {
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
