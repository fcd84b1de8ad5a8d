/*
 * Each call builds a new LinkStrategyResolver from the owner's API client, settings store,
 * integration key and app package name.
 */
package app.link.internal

import co.gartelor.link.api.GartelorLink

internal class ServiceFactory(private val owner: SdkComponents) :
  () -> LinkStrategyResolver {
  override fun invoke(): LinkStrategyResolver {
    return LinkStrategyResolver(
      owner.apiClient.value,
      owner.settingsStore,
      GartelorLink.logger,
      owner.config.integrationKey,
      owner.appContext.packageName
    )
  }
}
