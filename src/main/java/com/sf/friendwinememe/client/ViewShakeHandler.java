/*
 * Adds a client command that flips a local switch, and tilts the local player's camera pitch while
 * that player has animation progress from the network code. The tilt follows a sine wave over the
 * shared cycle length, scaled by a configured maximum angle and by a ratio built from the
 * configured maximum and minimum heights. It does nothing while the switch is off, the config
 * disables shaking, or the cycle length is zero or less.
 */
package com.sf.friendwinememe.client;

import com.mojang.brigadier.CommandDispatcher;
import com.sf.friendwinememe.Config;
import com.sf.friendwinememe.init.FriendWineMemeModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "friendwinememe", value = Dist.CLIENT)
public class ViewShakeHandler {

    /**
     * Kept only in this client's memory, so it starts as false each time the game starts and does
     * not affect other players.
     */
    private static boolean localShakeDisabled = false;

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();

        d.register(Commands.literal("fwmplayershake")
                .executes(ctx -> {
                    // Each run flips the switch, and the message tells which way it now stands.
                    localShakeDisabled = !localShakeDisabled;
                    ctx.getSource().sendSuccess(() ->
                                    Component.translatable(localShakeDisabled
                                            ? "command.friendwinememe.playershake.off"
                                            : "command.friendwinememe.playershake.on"),
                            false);
                    return 1;
                })
        );
    }

    @SubscribeEvent
    public static void onCameraSetup(ViewportEvent.ComputeCameraAngles event) {
        if (localShakeDisabled) return;
        if (!Config.isViewShake()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        float[] anim = FriendWineMemeModNetwork.getAnimProgress(mc.player.getId());
        if (anim == null) return;

        // The first progress value is used as elapsed milliseconds within the animation.
        long elapsed = (long) anim[0];
        long cycle = FriendWineMemeModNetwork.cycleMs();
        // Guards the modulo in getShake, which would divide by zero for a zero cycle.
        if (cycle <= 0) return;

        float shake = getShake(elapsed, cycle);
        event.setPitch(event.getPitch() + shake);
    }

    /**
     * 摇头角度按周期做正弦变化，幅度乘以高度比例
     * (最大高度 - 最小高度) / 最大高度，限制在 0 到 1 之间。
     */
    private static float getShake(long elapsed, long cycle) {
        // Position within the cycle from 0 to below 1, e.g. elapsed 1500 with cycle 2000 gives
        // 0.75, and sin(1.5π) = -1 gives the full downward tilt.
        float t = (float) (elapsed % cycle) / cycle;

        // 计算高度比例
        float maxH = (float) Config.getMaxHeight();
        float minH = (float) Config.getMinHeight();
        // For example a maximum of 10 and a minimum of 4 gives 0.6; dividing by at least 0.01
        // stops a zero maximum from dividing by zero.
        float ratio = (maxH - minH) / Math.max(maxH, 0.01f);
        if (ratio < 0) ratio = 0;
        if (ratio > 1) ratio = 1;

        float maxAngle = (float) Config.getViewShakeMax();
        return (float) Math.sin(t * Math.PI * 2) * maxAngle * ratio;
    }
}
