package com.galrenex.zigbee.business.convertmodel.api
