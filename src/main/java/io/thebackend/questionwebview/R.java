package io.thebackend.questionwebview;

/**
 * R.drawable.x_button 리소스 ID만 담는 클래스.
 */
public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int x_button = 0x7f07006d;
    }
}
