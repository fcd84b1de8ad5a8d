package app.link.internal

private class StoreFactory(
    private val owner: SdkComponents,
) : () -> LocalStore {
    override fun invoke(): LocalStore {
        return LocalStore(
            owner.appContext!!,
            owner.settings,
            owner.options,
        )
    }
}
