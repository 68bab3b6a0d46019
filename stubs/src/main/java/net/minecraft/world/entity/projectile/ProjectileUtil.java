// Stand-in for Minecraft's ProjectileUtil: the nearest entity whose box a segment crosses.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ProjectileUtil {
    /**
     * Boxes get no pick-radius inflation, and a start inside a box misses, unlike the game.
     */
    public static EntityHitResult getEntityHitResult(Level level, Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        EntityHitResult nearest = null;
        double nearestSqr = Double.MAX_VALUE;
        for (Entity e : level.getEntities(shooter, box, filter)) {
            Optional<Vec3> hit = e.getBoundingBox().clip(from, to);
            if (hit.isPresent() && from.distanceToSqr(hit.get()) < nearestSqr) {
                nearestSqr = from.distanceToSqr(hit.get());
                nearest = new EntityHitResult(e);
            }
        }
        return nearest;
    }
}
