# forge.s
say 铁匠：带上材料与银两，我帮你强化装备。
menu 10
