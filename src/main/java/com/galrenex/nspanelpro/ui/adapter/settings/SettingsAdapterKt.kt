package com.galrenex.nspanelpro.ui.adapter.settings
