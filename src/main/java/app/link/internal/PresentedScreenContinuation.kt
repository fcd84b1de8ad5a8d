package app.link.internal
