// Stand-in for NeoForge's ViewportEvent: ComputeCameraAngles lets listeners change the camera's angles for the frame.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ViewportEvent extends Event {
    public static class ComputeCameraAngles extends ViewportEvent {
        private float pitch;

        public ComputeCameraAngles(float pitch) {
            this.pitch = pitch;
        }

        public float getPitch() {
            return pitch;
        }

        public void setPitch(float pitch) {
            this.pitch = pitch;
        }
    }
}
