/*
 * Applies damage to another mod's vehicle entities through reflection. The first call to a public
 * method resolves every needed class, field, method and constructor once. Any lookup failure sets
 * a flag, after which each public method returns false or an empty list. dealRawHpDamage walks
 * from the wrapper entity to its internal entity, definition and health value. It adds the damage
 * capped at maximum health, broadcasts a packet to all clients, then sets the same value locally.
 */
package com.meltanor.entity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * 通过 Java 反射直接对 Immersive Vehicles 载具的 HP 变量施加伤害。
 * 仅当 IV 已安装时启用。
 *
 * 调用链: BuilderEntityExisting.entity → AEntityF_Multipart
 *   → AEntityD_Definable.definition.general.health (JSON 最大 HP)
 *   → AEntityE_Interactable.damageVar.currentValue (累计伤害)
 *   → 发包同步到客户端
 */
public final class IVDamageHelper {

    private IVDamageHelper() {}

    private static boolean reflectionFailed = false;
    /**
     * reflectionInitialized is set before lookup begins, so a failed lookup is never retried and
     * reflectionFailed stays true for the rest of the run.
     */
    private static boolean reflectionInitialized = false;

    private static Class<?> builderClass;
    private static Field entityField;
    private static Class<?> multipartClass;

    private static Class<?> aJSONInteractableEntityClass;
    private static Field definitionField;

    private static Field generalField;
    private static Field generalHealthField;

    private static Field damageVarField;
    private static Field outOfHealthField;
    private static Field computedVariableCurrentValueField;
    private static Method computedVariableSetToMethod;
    private static Constructor<?> packetVariableIncrement3Ctor;
    private static Constructor<?> packetVariableSetCtor;
    private static Field interfaceManagerPacketField;
    private static Method sendToAllClientsMethod;

    /**
     * Lookups run in a fixed order; if one throws, the handles already resolved stay assigned but
     * are never used, because every caller checks reflectionFailed first.
     */
    private static void initReflection() {
        if (reflectionInitialized) return;
        reflectionInitialized = true;

        try {
            // builderClass is the type that isIVEntity and findIVEntities test entities against.
            builderClass = Class.forName("mcinterface1201.BuilderEntityExisting");
            entityField = builderClass.getDeclaredField("entity");
            entityField.setAccessible(true);

            multipartClass = Class.forName("minecrafttransportsimulator.entities.components.AEntityF_Multipart");

            aJSONInteractableEntityClass = Class.forName("minecrafttransportsimulator.jsondefs.AJSONInteractableEntity");
            Class<?> aJSONItemClass = Class.forName("minecrafttransportsimulator.jsondefs.AJSONItem");
            generalField = aJSONItemClass.getDeclaredField("general");
            generalField.setAccessible(true);

            Class<?> aJSONItemGeneralClass = Class.forName("minecrafttransportsimulator.jsondefs.AJSONItem$General");
            generalHealthField = aJSONItemGeneralClass.getDeclaredField("health");
            generalHealthField.setAccessible(true);

            Class<?> aEntityDDefinableClass = Class.forName("minecrafttransportsimulator.entities.components.AEntityD_Definable");
            definitionField = aEntityDDefinableClass.getDeclaredField("definition");
            definitionField.setAccessible(true);

            Class<?> interactableClass = Class.forName("minecrafttransportsimulator.entities.components.AEntityE_Interactable");
            damageVarField = interactableClass.getDeclaredField("damageVar");
            damageVarField.setAccessible(true);
            outOfHealthField = interactableClass.getDeclaredField("outOfHealth");
            outOfHealthField.setAccessible(true);

            Class<?> computedVariableClass = Class.forName("minecrafttransportsimulator.baseclasses.ComputedVariable");
            computedVariableCurrentValueField = computedVariableClass.getDeclaredField("currentValue");
            computedVariableCurrentValueField.setAccessible(true);
            // getMethod and getConstructor return only public members, so these handles need no
            // setAccessible call, unlike the declared fields above.
            computedVariableSetToMethod = computedVariableClass.getMethod("setTo", double.class, boolean.class);

            Class<?> packetIncrClass = Class.forName("minecrafttransportsimulator.packets.instances.PacketEntityVariableIncrement");
            packetVariableIncrement3Ctor = packetIncrClass.getConstructor(computedVariableClass, double.class, double.class, double.class);
            Class<?> packetSetClass = Class.forName("minecrafttransportsimulator.packets.instances.PacketEntityVariableSet");
            packetVariableSetCtor = packetSetClass.getConstructor(computedVariableClass, double.class);

            Class<?> interfaceManagerClass = Class.forName("minecrafttransportsimulator.mcinterface.InterfaceManager");
            interfaceManagerPacketField = interfaceManagerClass.getDeclaredField("packetInterface");
            interfaceManagerPacketField.setAccessible(true);
            Class<?> iInterfacePacketClass = Class.forName("minecrafttransportsimulator.mcinterface.IInterfacePacket");
            Class<?> aPacketBaseClass = Class.forName("minecrafttransportsimulator.packets.components.APacketBase");
            sendToAllClientsMethod = iInterfacePacketClass.getMethod("sendToAllClients", aPacketBaseClass);
        } catch (ClassNotFoundException e) {
            reflectionFailed = true;
        } catch (Exception e) {
            reflectionFailed = true;
        }
    }

    /** IV 是否可用且反射链路完好 */
    public static boolean isIVAvailable() {
        initReflection();
        return !reflectionFailed;
    }

    /** 判断实体是否为 IV 载具 */
    public static boolean isIVEntity(Entity entity) {
        initReflection();
        // Checking the flag first keeps builderClass from being dereferenced when it was never
        // resolved.
        return !reflectionFailed && builderClass.isInstance(entity);
    }

    /**
     * 对 IV 载具施加原始 HP 伤害。
     *
     * @param ivEntity IV 的实体（通常是 BuilderEntityExisting）
     * @param amount   施加的原始伤害（直接累加到 damageVar）
     * @return true 若成功施加伤害，false 若反射失败或实体无效
     */
    public static boolean dealRawHpDamage(Entity ivEntity, float amount) {
        initReflection();
        if (reflectionFailed) return false;

        try {
            // If ivEntity is not a builderClass instance, Field.get throws
            // IllegalArgumentException, which the catch below turns into false.
            Object internalEntity = entityField.get(ivEntity);
            if (internalEntity == null || !multipartClass.isInstance(internalEntity)) return false;

            boolean outOfHealth = (Boolean) outOfHealthField.get(internalEntity);
            if (outOfHealth) return false;

            Object damageVar = damageVarField.get(internalEntity);
            Object definition = definitionField.get(internalEntity);
            if (definition == null || !aJSONInteractableEntityClass.isInstance(definition)) return false;

            Object general = generalField.get(definition);
            int maxHealth = (int) generalHealthField.get(general);
            // A zero maximum is rejected here, before any damage arithmetic is done.
            if (maxHealth == 0) return false;

            double currentDamage = (double) computedVariableCurrentValueField.get(damageVar);
            double newDamage = currentDamage + amount;

            // The packet interface is a static field, so it is read with a null target.
            Object packetInterface = interfaceManagerPacketField.get(null);

            // Example with maxHealth 100: current 90 plus amount 15 gives 105, which is clamped to
            // 100 and sent as an absolute set. Current 40 plus 15 gives 55, which is sent as an
            // increment of 15 with bounds 0 and 100.
            if (newDamage >= maxHealth) {
                newDamage = maxHealth;
                Object packet = packetVariableSetCtor.newInstance(damageVar, (double) maxHealth);
                sendToAllClientsMethod.invoke(packetInterface, packet);
            } else {
                Object packet = packetVariableIncrement3Ctor.newInstance(damageVar, (double) amount, 0.0D, (double) maxHealth);
                sendToAllClientsMethod.invoke(packetInterface, packet);
            }

            // The local value is set only after the packet is sent, using the clamped total rather
            // than the raw increment.
            computedVariableSetToMethod.invoke(damageVar, newDamage, false);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** 在指定 AABB 内查找所有 IV 实体 */
    public static List<Entity> findIVEntities(Level level, AABB area) {
        initReflection();
        if (reflectionFailed) return List.of();
        // Entities are kept only if m_6084_ returns true and they are builderClass instances;
        // after a lookup failure an immutable empty list is returned.
        return level.m_6249_(null, area, e -> e.m_6084_() && builderClass.isInstance(e));
    }
}
