/*
 * Spring Java configuration listing the program's beans. Each method name is the bean name, and
 * calls between these methods return the container's single instance because the class is proxied
 * as a @Configuration. All beans are singletons created at refresh, except the per-check task and
 * the lazy key listener.
 */
package com.talmerel.game.eve.kosoverlay.spring;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;
import com.talmerel.game.eve.kosoverlay.configuration.ConfigManager;
import com.talmerel.game.eve.kosoverlay.initiator.KeyListener;
import com.talmerel.game.eve.kosoverlay.service.KOSBatchService;
import com.talmerel.game.eve.kosoverlay.service.PilotInfoURLBuilder;
import com.talmerel.game.eve.kosoverlay.service.StatusSummaryBuilder;
import com.talmerel.game.eve.kosoverlay.service.ValidPilotFilter;
import com.talmerel.game.eve.kosoverlay.service.cache.CVACorpLoader;
import com.talmerel.game.eve.kosoverlay.service.cache.CVAPilotLoader;
import com.talmerel.game.eve.kosoverlay.service.dto.KOSResultContainerDTO;
import com.talmerel.game.eve.kosoverlay.service.rest.RestClient;
import com.talmerel.game.eve.kosoverlay.service.tasks.KOSCheckAPITask;
import com.talmerel.game.eve.kosoverlay.service.user.CurrentUserContext;
import com.talmerel.game.eve.kosoverlay.view.fx.controllers.OverlayController;
import com.talmerel.game.eve.kosoverlay.view.fx.controllers.SettingsController;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;

/**
 * The program's beans, named as the @Resource fields ask for them.
 */
@Configuration
public class KOSOverlayConfiguration {

    @Bean
    public ConfigManager configManager() {
        // The settings file is read in this constructor, so settings are loaded before any bean
        // that injects it runs its @PostConstruct.
        return new ConfigManager();
    }

    @Bean
    public RestClient restClient() {
        return new RestClient();
    }

    @Bean
    public CVACorpLoader corpCVALoader() {
        return new CVACorpLoader();
    }

    @Bean
    public CVAPilotLoader pilotCVALoader() {
        // A CVAPilotLoader is also a CVACorpLoader, so two beans match that type and injection has
        // to pick one by name.
        return new CVAPilotLoader();
    }

    @Bean
    public LoadingCache<String, KOSResultContainerDTO> corpCVACache() {
        // No size or expiry limit is set, so each loaded answer stays cached for the life of the
        // context unless invalidated.
        return CacheBuilder.newBuilder().build(corpCVALoader());
    }

    @Bean
    public LoadingCache<String, KOSResultContainerDTO> pilotCVACache() {
        return CacheBuilder.newBuilder().build(pilotCVALoader());
    }

    @Bean
    public CurrentUserContext currentUserContext() {
        return new CurrentUserContext();
    }

    @Bean
    public StatusSummaryBuilder statusSummaryBuilder() {
        return new StatusSummaryBuilder();
    }

    /**
     * Prototype scope gives a fresh task on each Provider.get, which is needed because a JavaFX
     * Task can run only once.
     */
    @Bean
    @Scope("prototype")
    public KOSCheckAPITask kosCheckAPITask() {
        return new KOSCheckAPITask();
    }

    @Bean
    public ValidPilotFilter validPilotFilter() {
        return new ValidPilotFilter();
    }

    @Bean
    public KOSBatchService kosBatchService() {
        return new KOSBatchService();
    }

    @Bean
    public PilotInfoURLBuilder pilotInfoURLBuilder() {
        return new PilotInfoURLBuilder();
    }

    /** Lazy: it takes the system clipboard, so it is made on the FX thread when the hook starts. */
    @Bean
    @Lazy
    public KeyListener keyListener() {
        return new KeyListener();
    }

    @Bean
    public OverlayController overlayController() {
        return new OverlayController();
    }

    @Bean
    public SettingsController settingsController() {
        return new SettingsController();
    }
}
