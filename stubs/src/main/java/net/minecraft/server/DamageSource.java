package net.minecraft.server;

/** Stand-in of the server internals' DamageSource: the causes of damage that NMSDamage and BluePotion look up by name. */
public class DamageSource {
    public static final DamageSource FIRE = new DamageSource("inFire"), BURN = new DamageSource("onFire"),
            LAVA = new DamageSource("lava"), STUCK = new DamageSource("inWall"), DROWN = new DamageSource("drown"),
            STARVE = new DamageSource("starve"), CACTUS = new DamageSource("cactus"),
            FALL = new DamageSource("fall"), OUT_OF_WORLD = new DamageSource("outOfWorld"),
            GENERIC = new DamageSource("generic"), MAGIC = new DamageSource("magic"),
            ANVIL = new DamageSource("anvil"), FALLING_BLOCK = new DamageSource("fallingBlock");

    public final String name;

    public DamageSource(String name) {
        this.name = name;
    }

    /**
     * Every factory here ignores its arguments and returns a fresh source holding only a name,
     * whereas the game's sources keep the attacking or shooting entity.
     */
    public static DamageSource mobAttack(EntityLiving mob) {
        return new DamageSource("mob");
    }

    public static DamageSource playerAttack(EntityHuman player) {
        return new DamageSource("player");
    }

    public static DamageSource arrow(EntityArrow arrow, Entity shooter) {
        return new DamageSource("arrow");
    }

    public static DamageSource fireball(EntityFireball fireball, Entity shooter) {
        return new DamageSource("fireball");
    }

    public static DamageSource projectile(Entity projectile, Entity shooter) {
        return new DamageSource("thrown");
    }

    /** Indirect magic, as from a thrown potion. */
    public static DamageSource b(Entity projectile, Entity shooter) {
        return new DamageSource("indirectMagic");
    }

    /** Thorns. */
    public static DamageSource a(Entity attacker) {
        return new DamageSource("thorns");
    }

    public static DamageSource explosion(Explosion explosion) {
        return new DamageSource("explosion");
    }
}
