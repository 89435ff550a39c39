/*
 * Turns the effect buttons into lamp light-pattern commands sent through the Bluetooth manager
 * held in MainActivity. Each pattern reads the shared LightState color, swaps its green and blue
 * bytes, and sends it with the command from encodeCommand(4, 131). The third argument packs
 * brightness into bits 16 and up, speed into bits 8 to 15, and the pattern code into the low byte.
 * RAINBOW and JUMP first send the NORMAL code, then post their own code one second later through a
 * Handler. fromView finds a pattern by the clicked view's id, and every sendCommand that reaches
 * the manager sets LightState.changed.
 */
package app.alarm.data;

import android.os.Handler;
import android.view.View;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.feature.MainActivity;

import bluz.manager.BluzManager;
import app.alarm.model.LightState;

import java.util.stream.Stream;

public enum LightPattern {
    /**
     * Sends the swapped color with code 0x50 and zero brightness and speed, and does nothing when
     * no manager is set.
     */
    NORMAL(R.id.button_effect_normal) {
        @Override
        public void sendCommand() {
            BluzManager b = MainActivity.bluzManager;
            if (b != null) {
                int processedColor = LightState.color;

                // Swap the green and blue bytes, alpha and red stay in place
                processedColor = (processedColor & 0xFF) << 8 | (processedColor & 0xFF000000)
                        | (processedColor & 0x00FF0000) | (processedColor >> 8 & 0xFF);

                // For color 0xFF112233 the swap above gives 0xFF113322.
                int encodedCode = BluzManager.encodeCommand(4, 131);
                // With brightness and speed fields at zero, the third argument is just 0x50.
                b.bluzClient.sendCommand(encodedCode, processedColor, (0x00 << 16) | getCode() | (0x00 << 8), new byte[]{});
                // Set only after the send, so a null manager leaves the flag as it was.
                LightState.changed = true;
            }
        }

        @Override
        public int getCode() {
            return 0x50;
        }
    },
    /**
     * Puts the lamp in NORMAL with the current color, then one second later sends 0x53 with a zero
     * color.
     */
    RAINBOW(R.id.button_effect_rainbow) {
        @Override
        public void sendCommand() {
            BluzManager b = MainActivity.bluzManager;
            if (b != null) {
                int processedColor = LightState.color;

                // Swap the green and blue bytes, alpha and red stay in place
                processedColor = (processedColor & 0xFF) << 8 | (processedColor & 0xFF000000)
                        | (processedColor & 0x00FF0000) | (processedColor >> 8 & 0xFF);

                int encodedCode = BluzManager.encodeCommand(4, 131);
                // Send the normal pattern code first, the rainbow code follows after a delay
                b.bluzClient.sendCommand(encodedCode, processedColor, (0x00 << 16) | NORMAL.getCode() | (0x00 << 8), new byte[]{});
                // new Handler() binds to the calling thread's Looper, so sendCommand must run on a
                // thread that has one, such as the main thread.
                new Handler().postDelayed(this::sendDelayedCommand, 1000L);
                LightState.changed = true;
            }
        }

        @Override
        public int getCode() {
            return 0x53;
        }

        // Runs from the posted callback and reads the manager again without a null check, so the
        // manager must still be set one second after sendCommand.
        public void sendDelayedCommand() {
            BluzManager b = MainActivity.bluzManager;
            int encodedCode = BluzManager.encodeCommand(4, 131);
            // Color, brightness and speed are all zero here, and only the code 0x53 differs from
            // an empty command.
            int encodedColor = 0x00;
            int encodedBrightness = 0x00;
            b.bluzClient.sendCommand(encodedCode, encodedColor, (encodedBrightness << 16) | getCode() | (0x00 << 8), new byte[]{});
        }
    },
    /**
     * The only button pattern that sends the stored brightness and speed: brightness 0x40 and
     * speed 0x10 give the third argument 0x40105A.
     */
    CANDLE(R.id.button_effect_candle) {
        @Override
        public void sendCommand() {
            BluzManager b = MainActivity.bluzManager;
            if (b != null) {
                int processedColor = LightState.color;
                int speed = LightState.speed;
                int brightness = LightState.brightness;

                // Swap the green and blue bytes, alpha and red stay in place
                processedColor = (processedColor & 0xFF) << 8 | (processedColor & 0xFF000000)
                        | (processedColor & 0x00FF0000) | (processedColor >> 8 & 0xFF);

                int encodedCode = BluzManager.encodeCommand(4, 131);
                b.bluzClient.sendCommand(encodedCode, processedColor, (brightness << 16) | getCode() | (speed << 8), new byte[]{});
                LightState.changed = true;
            }
        }

        @Override
        public int getCode() {
            return 0x5A;
        }
    },
    JUMP(R.id.button_effect_jump) {
        @Override
        public void sendCommand() {
            BluzManager b = MainActivity.bluzManager;
            if (b != null) {
                int processedColor = LightState.color;

                // Swap the green and blue bytes, alpha and red stay in place
                processedColor = (processedColor & 0xFF) << 8 | (processedColor & 0xFF000000)
                        | (processedColor & 0x00FF0000) | (processedColor >> 8 & 0xFF);

                int encodedCode = BluzManager.encodeCommand(4, 131);
                // Send the normal pattern code first, the jump code follows after a delay
                b.bluzClient.sendCommand(encodedCode, processedColor, (0x00 << 16) | NORMAL.getCode() | (0x00 << 8), new byte[]{});
                new Handler().postDelayed(this::sendDelayedCommand, 1000L);
                LightState.changed = true;
            }
        }

        @Override
        public int getCode() {
            return 0x61;
        }

        // Reads LightState.color again at send time, so a color changed during the one-second wait
        // is the one sent.
        public void sendDelayedCommand() {
            BluzManager b = MainActivity.bluzManager;
            int processedColor = LightState.color;

            // Set the 0xF4 bits in the alpha byte
            processedColor |= 0xF4000000;

            // Swap the green and blue bytes, alpha and red stay in place
            processedColor = (processedColor & 0xFF) << 8 | (processedColor & 0xFF000000)
                    | (processedColor & 0x00FF0000) | (processedColor >> 8 & 0xFF);

            int encodedCode = BluzManager.encodeCommand(4, 131);
            b.bluzClient.sendCommand(encodedCode, processedColor, (0x00 << 16) | getCode() | (0x00 << 8), new byte[]{});
        }
    },
    /**
     * Has no button and records its code in LightState.effect before the manager check, so the
     * effect is stored even with no manager.
     */
    DISCO(-1) {
        @Override
        public void sendCommand() {
            LightState.effect = getCode();

            BluzManager bluzManager = MainActivity.bluzManager;
            if (bluzManager == null) {
                return;
            }
            int speed = LightState.speed;
            int brightness = LightState.brightness;

            int processedColor = LightState.color;

            // Swap the green and blue bytes, alpha and red stay in place
            processedColor = (processedColor & 0xFF) << 8 | (processedColor & 0xFF000000)
                    | (processedColor & 0x00FF0000) | (processedColor >> 8 & 0xFF);

            // 0x04 and 0x83 are the same values as the 4 and 131 used by the other patterns.
            int encodedCode = BluzManager.encodeCommand(0x04, 0x83);
            bluzManager.bluzClient.sendCommand(encodedCode, processedColor, (brightness << 16) | getCode() | (speed << 8), new byte[]{});
            LightState.changed = true;
        }

        @Override
        public int getCode() {
            return 0x51;
        }
    };

    LightPattern(int viewId) {
        this.viewId = viewId;
    }
    public final int viewId;

    /**
     * Linear search where the first matching id wins; a view with id -1 matches DISCO, and an id
     * matching no pattern throws RuntimeException.
     */
    public static LightPattern fromView(View view) {
        return Stream.of(LightPattern.values())
                .filter(value -> value.viewId == view.getId())
                .findFirst()
                .orElseThrow(() -> new RuntimeException("Given view not supported in LightPattern"));
    }

    public abstract void sendCommand();
    /**
     * The pattern code placed in the low byte of the third command argument.
     */
    public abstract int getCode();
}
