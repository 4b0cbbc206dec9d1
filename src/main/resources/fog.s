# fog.s
weather 3 6 1
status 0
